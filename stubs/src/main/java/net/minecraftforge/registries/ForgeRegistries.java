// Stand-in for Forge's ForgeRegistries: the game registries the mod adds to.
package net.minecraftforge.registries;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    /** The game's items (the stand-in's Items register here); the mod adds none. */
    public static final IForgeRegistry<net.minecraft.world.item.Item> ITEMS = new ForgeRegistry<>();

    static {
        // Host side: the game's own entity types are registered before any mod's.
        ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("wolf"), EntityType.f_20499_);
        ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("cat"), EntityType.f_20553_);
        ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("iron_golem"), EntityType.f_20460_);
        ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("cow"), EntityType.f_20557_);
    }

    /** Host side: the game's registries Forge has no field for, by key (STRUCTURE_TYPE). */
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> BY_KEY = Map.of(Registries.f_256938_, new ForgeRegistry<>());

    /** Host side: every registry, in the order the registry events are fired. */
    public static final List<IForgeRegistry<?>> ALL = List.of(SOUND_EVENTS, ENTITY_TYPES, byKey(Registries.f_256938_));

    /** Host side: the registry of that key, for DeferredRegister.create(key, modid). */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        IForgeRegistry<?> registry = BY_KEY.get(key);
        if (registry == null) {
            throw new IllegalArgumentException("No registry " + key.m_135782_());
        }
        return (IForgeRegistry<T>) registry;
    }

    static {
        ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("zombie"), EntityType.f_20501_);
    }
}
