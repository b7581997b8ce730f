// Stand-in for Forge's Tags: the Forge tags the mod tests, with their vanilla members among the stand-in's blocks.
package net.minecraftforge.common;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        /**
         * Only glass here; Forge adds stained glass.
         */
        public static final TagKey<Block> GLASS = TagKey.of(BlockTags.REGISTRY, new ResourceLocation("forge", "glass"),
                Set.of(new ResourceLocation("glass")));
        public static final TagKey<Block> GLASS_PANES = TagKey.of(BlockTags.REGISTRY, new ResourceLocation("forge", "glass_panes"),
                Set.of(new ResourceLocation("glass_pane")));
    }
}
