// Stand-in for Minecraft's ClipContext: a ray from one point to another, and which blocks stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    /** getFrom, getTo */
    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    /** Host side: does this block stop the ray. Glass and panes let sight through (VISUAL) but not movement. */
    public boolean stops(BlockState state) {
        if (state.m_60795_() || !state.m_60734_().hasCollision()) {
            return false;
        }
        return block != Block.VISUAL || !state.m_60734_().isSeeThrough();
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY
    }
}
