// Stand-in for Minecraft's RegistryAccess: the registries a server has, among them those read from data packs.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.structure.Structure;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        // Only three registries exist here, so any other key makes m_175515_ throw, while a
        // Minecraft server's RegistryAccess holds every registry.
        registries.put(Registries.f_256944_, new Registry<>(Registries.f_256944_, Structure.DIRECT_CODEC));
        registries.put(Registries.f_268580_, new Registry<>(Registries.f_268580_, json -> new DamageType(
                json.getAsJsonObject().get("message_id").getAsString(), json.getAsJsonObject().get("exhaustion").getAsFloat())));
        registries.put(Registries.f_256747_, Registry.builtIn(Registries.f_256747_, net.minecraft.world.level.block.Blocks::byId));
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.m_135782_());
        }
        return (Registry<E>) registry;
    }
}
