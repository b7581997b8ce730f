// Stand-in for Minecraft's LiquidBlock: a block of water or lava, holding its fluid; nothing collides with it.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class LiquidBlock extends Block {
    private final net.minecraft.world.level.material.FluidState fluid = new net.minecraft.world.level.material.FluidState();

    public LiquidBlock(ResourceLocation id) {
        super(id, List.of());
    }

    /** Nothing collides with a liquid. */
    @Override
    public boolean hasCollision() {
        return false;
    }

    /** Host side: the fluid it holds (one per liquid block). */
    public net.minecraft.world.level.material.FluidState fluidState() {
        return fluid;
    }
}
