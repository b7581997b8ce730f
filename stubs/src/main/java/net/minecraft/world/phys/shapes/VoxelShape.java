// Stand-in for Minecraft's VoxelShape: a block's shape; here a full cube or nothing.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean empty;

    /** Host side: the empty shape, or a full cube. */
    public VoxelShape(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_83281_() {
        return empty;
    }
}
