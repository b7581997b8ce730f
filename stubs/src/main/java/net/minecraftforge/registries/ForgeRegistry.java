// Stand-in for Forge's ForgeRegistry: an in-memory IForgeRegistry.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        // A repeated key replaces the entry here; Forge throws instead.
        entries.put(key, value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return entries.get(key);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public synchronized java.util.Set<ResourceLocation> getKeys() {
        return java.util.Set.copyOf(entries.keySet());
    }
}
