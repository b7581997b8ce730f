// Stand-in for Minecraft's BuiltInRegistries: the game's own registries the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = Registry.builtIn(
            ResourceKey.m_135788_(new ResourceLocation("block")), net.minecraft.world.level.block.Blocks::byId);
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = Registry.builtIn(
            ResourceKey.m_135788_(new ResourceLocation("sound_event")), ForgeRegistries.SOUND_EVENTS::getValue);
    /** ENTITY_TYPE */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = Registry.builtIn(
            ResourceKey.m_135788_(new ResourceLocation("entity_type")), ForgeRegistries.ENTITY_TYPES::getValue);
}
