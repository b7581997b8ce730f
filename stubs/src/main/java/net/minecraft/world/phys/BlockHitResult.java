// Stand-in for Minecraft's BlockHitResult: a ray's hit on a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(Type type, Vec3 location, BlockPos pos) {
        super(type, location);
        this.pos = pos;
    }

    /** getBlockPos */
    public BlockPos m_82425_() {
        return pos;
    }
}
