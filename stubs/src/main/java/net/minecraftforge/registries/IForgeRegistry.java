// Stand-in for Forge's IForgeRegistry: names to values of one kind.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    @Nullable
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    /** Every registered name */
    java.util.Set<ResourceLocation> getKeys();
}
