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
    /** BASE_STONE_OVERWORLD, DIRT, TERRACOTTA */
    TagKey<Block> f_13061_ = TagKey.of(REGISTRY, new ResourceLocation("base_stone_overworld"),
            Set.of(new ResourceLocation("stone"), new ResourceLocation("granite"), new ResourceLocation("diorite"),
                    new ResourceLocation("andesite"), new ResourceLocation("tuff"), new ResourceLocation("deepslate")));
    /**
     * Minecraft's dirt tag also holds podzol, mycelium, rooted dirt and more, where this stub
     * knows only three.
     */
    TagKey<Block> f_13029_ = TagKey.of(REGISTRY, new ResourceLocation("dirt"),
            Set.of(new ResourceLocation("dirt"), new ResourceLocation("grass_block"), new ResourceLocation("coarse_dirt")));
    /**
     * Minecraft's terracotta tag also holds the sixteen dyed terracottas.
     */
    TagKey<Block> f_198156_ = TagKey.of(REGISTRY, new ResourceLocation("terracotta"), Set.of(new ResourceLocation("terracotta")));
    /** DRIPSTONE_REPLACEABLE */
    TagKey<Block> f_144274_ = TagKey.of(REGISTRY, new ResourceLocation("dripstone_replaceable_blocks"),
            Set.of(new ResourceLocation("stone"), new ResourceLocation("granite"), new ResourceLocation("diorite"),
                    new ResourceLocation("andesite"), new ResourceLocation("tuff"), new ResourceLocation("deepslate")));
    /** IRON_ORES, COAL_ORES, COPPER_ORES */
    TagKey<Block> f_144258_ = TagKey.of(REGISTRY, new ResourceLocation("iron_ores"),
            Set.of(new ResourceLocation("iron_ore"), new ResourceLocation("deepslate_iron_ore")));
    TagKey<Block> f_144262_ = TagKey.of(REGISTRY, new ResourceLocation("coal_ores"),
            Set.of(new ResourceLocation("coal_ore"), new ResourceLocation("deepslate_coal_ore")));
    TagKey<Block> f_144264_ = TagKey.of(REGISTRY, new ResourceLocation("copper_ores"),
            Set.of(new ResourceLocation("copper_ore"), new ResourceLocation("deepslate_copper_ore")));
    /** LOGS, LEAVES */
    TagKey<Block> f_13106_ = TagKey.of(REGISTRY, new ResourceLocation("logs"),
            Set.of(new ResourceLocation("oak_log"), new ResourceLocation("spruce_log"), new ResourceLocation("birch_log"),
                    new ResourceLocation("jungle_log"), new ResourceLocation("acacia_log"), new ResourceLocation("dark_oak_log")));
    /**
     * Minecraft's logs and leaves tags hold more kinds, such as mangrove and cherry, and its logs
     * tag also holds stripped logs and wood.
     */
    TagKey<Block> f_13035_ = TagKey.of(REGISTRY, new ResourceLocation("leaves"),
            Set.of(new ResourceLocation("oak_leaves"), new ResourceLocation("spruce_leaves"), new ResourceLocation("birch_leaves"),
                    new ResourceLocation("jungle_leaves"), new ResourceLocation("acacia_leaves"), new ResourceLocation("dark_oak_leaves")));
    /** TRAPDOORS, BEDS, DOORS */
    TagKey<Block> f_13036_ = TagKey.of(REGISTRY, new ResourceLocation("trapdoors"), Set.of(new ResourceLocation("oak_trapdoor")));
    /**
     * In Minecraft this tag holds the beds of all sixteen colours.
     */
    TagKey<Block> f_13038_ = TagKey.of(REGISTRY, new ResourceLocation("beds"), Set.of(new ResourceLocation("white_bed")));
    /**
     * Minecraft's doors and trapdoors tags hold every wooden kind plus the iron one.
     */
    TagKey<Block> f_13103_ = TagKey.of(REGISTRY, new ResourceLocation("doors"), Set.of(new ResourceLocation("oak_door")));
}
