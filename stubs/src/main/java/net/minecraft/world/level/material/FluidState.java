// Stand-in for Minecraft's FluidState: the fluid in a block (a liquid block's own, else empty).
package net.minecraft.world.level.material;

public class FluidState {
    /** The empty fluid. */
    public static final FluidState EMPTY = new FluidState();

    /** isEmpty */
    public boolean m_76178_() {
        return this == EMPTY;
    }

    /** Official name of {@link #m_76178_} */
    public boolean isEmpty() {
        return m_76178_();
    }
}
