// Stand-in for Minecraft's LookControl: turns a mob's head toward what it wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt */
    public void m_24946_(double x, double y, double z) {
        wanted = new Vec3(x, y, z);
    }

    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24946_(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_());
    }

    /** tick: the head (and pitch) face the wanted point, once */
    public void m_8128_() {
        if (wanted == null) {
            return;
        }
        Vec3 to = wanted.m_82546_(mob.m_146892_());
        double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        mob.m_5616_((float) (Mth.m_14136_(-to.f_82479_, to.f_82481_) * (180.0 / Math.PI)));
        mob.m_146926_((float) (-Mth.m_14136_(to.f_82480_, flat) * (180.0 / Math.PI)));
        wanted = null;
    }

    /** setLookAt, with the most it turns per tick (it turns at once here) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        m_24946_(x, y, z);
    }
}
