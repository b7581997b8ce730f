// Stand-in for Minecraft's Blocks: the vanilla blocks this stand-in knows.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Blocks {
    /** AIR, STONE, DIRT, GRASS_BLOCK, BEDROCK */
    public static final Block f_50016_ = block("air");
    public static final Block f_50069_ = block("stone");
    public static final Block f_50493_ = block("dirt");
    public static final Block f_50440_ = block("grass_block");
    public static final Block f_50752_ = block("bedrock");

    private static Block block(String name) {
        return new Block(new ResourceLocation(name), List.of());
    }
}
