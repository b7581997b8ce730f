// Stand-in for Minecraft's TamableAnimal: an animal a player can tame; tamed and not told to sit, it follows its owner.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends PathfinderMob {
    private UUID owner;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(6, new FollowOwner());
    }

    /** tame: the player becomes its owner */
    public void m_21828_(Player player) {
        owner = player.m_20148_();
    }

    /** isTame, getOwnerUUID */
    public boolean m_21824_() {
        return owner != null;
    }

    public UUID m_21805_() {
        return owner;
    }

    /** setOrderedToSit, setInSittingPose */
    public void m_21839_(boolean sit) {
        orderedToSit = sit;
    }

    public void m_21837_(boolean sitting) {
        // The pose is only drawn; the stand-in draws nothing.
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        orderedToSit = tag.m_128471_("Sitting");
    }

    /** FollowOwnerGoal: farther than 10 blocks from its owner it walks to them, until 2 blocks away. */
    private final class FollowOwner extends Goal {
        private Player target;

        FollowOwner() {
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean free() {
            return m_21824_() && !orderedToSit && m_6084_();
        }

        @Override
        public boolean m_8036_() {
            Player player = free() ? m_9236_().m_46003_(owner) : null;
            if (player == null || player.m_5833_() || m_20270_(player) <= 10.0F) {
                return false;
            }
            target = player;
            return true;
        }

        @Override
        public boolean m_8045_() {
            return free() && target.m_6084_() && !m_21573_().m_26571_() && m_20270_(target) > 2.0F;
        }

        @Override
        public void m_8056_() {
            m_21573_().m_5624_(target, 1.0);
        }

        @Override
        public void m_8041_() {
            target = null;
            m_21573_().m_26573_();
        }
    }
}
