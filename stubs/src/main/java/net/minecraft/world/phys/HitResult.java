// Stand-in for Minecraft's HitResult: what a ray hit, if anything.
package net.minecraft.world.phys;

public abstract class HitResult {
    private final Type type;
    private final Vec3 location;

    protected HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    /** getType, getLocation */
    public Type m_6662_() {
        return type;
    }

    public Vec3 m_82450_() {
        return location;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }

    /** Official name of {@link #m_6662_} */
    public Type getType() {
        return m_6662_();
    }
}
