// Stand-in for Forge's ForgeRegistries: the game registries the mod adds to.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.sounds.SoundEvent;

public class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();

    /** Host side: every registry, in the order the registry events are fired. */
    public static final List<IForgeRegistry<?>> ALL = List.of(SOUND_EVENTS);
}
