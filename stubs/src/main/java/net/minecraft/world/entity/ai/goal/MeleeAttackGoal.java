// Stand-in for Minecraft's MeleeAttackGoal: runs at the target and hits it when in reach, once every 20 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speed;
    private int cooldown;

    /**
     * The last argument is ignored here; in Minecraft it keeps the goal chasing a target it can no
     * longer see.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followingTargetEvenIfNotSeen) {
        this.f_25540_ = mob;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = f_25540_.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public void m_8056_() {
        f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speed);
    }

    @Override
    public void m_8041_() {
        f_25540_.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) {
            return;
        }
        f_25540_.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double reach = f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + target.m_20205_();
        cooldown = Math.max(cooldown - 1, 0);
        if (f_25540_.m_20280_(target) <= reach && cooldown == 0) {
            cooldown = 20;
            f_25540_.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(target);
        } else if (f_25540_.m_21573_().m_26571_()) {
            f_25540_.m_21573_().m_5624_(target, speed);
        }
    }
}
