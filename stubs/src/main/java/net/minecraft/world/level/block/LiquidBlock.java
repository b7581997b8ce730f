// Stand-in for Minecraft's LiquidBlock: a block of water or lava; the stand-in's levels place none.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class LiquidBlock extends Block {
    public LiquidBlock(ResourceLocation id) {
        super(id, List.of());
    }

    /** Nothing collides with a liquid. */
    @Override
    public boolean hasCollision() {
        return false;
    }
}
