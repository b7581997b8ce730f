// Stand-in for Minecraft's LookAtPlayerGoal: now and then looks at the nearest entity of a kind within range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    private final Class<? extends LivingEntity> lookAtType;
    private final float range;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float range) {
        this.f_25512_ = mob;
        this.lookAtType = lookAtType;
        this.range = range;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= 0.02F) {
            return false;
        }
        // Only players are searched here, so a lookAtType that is not a player finds nothing;
        // Minecraft searches all entities of that class.
        lookAt = f_25512_.m_9236_().m_6907_().stream()
                .filter(lookAtType::isInstance)
                .filter(player -> player.m_20270_(f_25512_) <= range)
                .min((a, b) -> Float.compare(a.m_20270_(f_25512_), b.m_20270_(f_25512_)))
                .orElse(null);
        return lookAt != null;
    }

    @Override
    public boolean m_8045_() {
        return lookAt.m_6084_() && lookAt.m_20270_(f_25512_) <= range && lookTime > 0;
    }

    @Override
    public void m_8056_() {
        lookTime = 40 + f_25512_.m_217043_().m_188503_(40);
    }

    @Override
    public void m_8037_() {
        f_25512_.m_21563_().m_24960_(lookAt, 10.0F, 40.0F);
        lookTime--;
    }
}
