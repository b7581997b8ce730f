// Stand-in for Minecraft's Entity: something in a level with an id, a position and a facing.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final UUID uuid;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** getEyeHeight */
    public float m_20192_() {
        return 0.0F;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(position.f_82479_, position.f_82480_ + m_20192_(), position.f_82481_);
    }

    /** getLookAngle: the unit vector of the facing (yaw 0 looks toward +z, pitch 90 straight down) */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** distanceTo */
    public float m_20270_(Entity other) {
        return (float) position.m_82554_(other.position);
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }
}
