// Stand-in for Minecraft's BlockTags: the block tags the mod tests, with their vanilla members among the stand-in's blocks.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public interface BlockTags {
    ResourceKey<?> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("block"));
    /** STONE_ORE_REPLACEABLES, DEEPSLATE_ORE_REPLACEABLES */
    TagKey<Block> f_144266_ = TagKey.of(REGISTRY, new ResourceLocation("stone_ore_replaceables"),
            Set.of(new ResourceLocation("stone"), new ResourceLocation("granite"), new ResourceLocation("diorite"), new ResourceLocation("andesite")));
    TagKey<Block> f_144267_ = TagKey.of(REGISTRY, new ResourceLocation("deepslate_ore_replaceables"),
            Set.of(new ResourceLocation("deepslate"), new ResourceLocation("tuff")));
}
