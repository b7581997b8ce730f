// Stand-in for Minecraft's PathNavigation: walks a mob in a straight line to where it is sent.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private Vec3 goal;
    private Entity following;
    private double speed;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** moveTo: to a point, or after an entity */
    public boolean m_26519_(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        following = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        following = entity;
        goal = entity.m_20182_();
        this.speed = speed;
        return true;
    }

    /** createPath: the straight line to the target's block, one node */
    public Path m_6570_(Entity target, int accuracy) {
        BlockPos at = target.m_20183_();
        return new Path(List.of(new Node(at.m_123341_(), at.m_123342_(), at.m_123343_())), true);
    }

    /** setMaxVisitedNodesMultiplier: a straight line visits no other nodes */
    public void m_26529_(float multiplier) {
    }

    /** stop, isDone */
    public void m_26573_() {
        goal = null;
        following = null;
    }

    public boolean m_26571_() {
        return goal == null;
    }

    /** tick: one step of speed x movement speed toward the goal, facing it */
    public void m_7638_() {
        if (goal == null) {
            return;
        }
        if (following != null) {
            goal = following.m_20182_();
        }
        Vec3 to = goal.m_82546_(f_26494_.m_20182_());
        double step = speed * f_26494_.m_21133_(Attributes.f_22279_);
        if (to.m_82553_() <= Math.max(step, 0.05)) {
            f_26494_.m_6034_(goal.f_82479_, goal.f_82480_, goal.f_82481_);
            m_26573_();
            return;
        }
        Vec3 next = f_26494_.m_20182_().m_82549_(to.m_82541_().m_82490_(step));
        f_26494_.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        float yaw = (float) (Mth.m_14136_(-to.f_82479_, to.f_82481_) * (180.0 / Math.PI));
        f_26494_.m_146922_(yaw);
        f_26494_.f_20883_ = yaw;
    }
}
