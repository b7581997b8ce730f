// Stand-in for Minecraft's VoxelShape: a block's shape, here either a full cube or nothing.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean full;

    public VoxelShape(boolean full) {
        this.full = full;
    }

    /** isEmpty */
    public boolean m_83281_() {
        return !full;
    }
}
