// Stand-in for Minecraft's FurnaceBlock.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class FurnaceBlock extends AbstractFurnaceBlock {
    public FurnaceBlock(ResourceLocation id) {
        super(id);
    }
}
