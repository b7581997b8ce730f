// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: a client sets an entity's motion (a player's own moves them).
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.motion = entity.m_20184_();
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "ClientboundSetEntityMotionPacket[id=%d, motion=%.2f %.2f %.2f]",
                id, motion.f_82479_, motion.f_82480_, motion.f_82481_);
    }
}
