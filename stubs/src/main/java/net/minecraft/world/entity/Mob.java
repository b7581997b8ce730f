// Stand-in for Minecraft's Mob: a living entity with goals, a target, navigation and look control.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /** goalSelector, targetSelector */
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation;
    private final LookControl lookControl;
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    /** ambientSoundTime */
    public int f_21363_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new GroundPathNavigation(this, level);
        this.lookControl = new LookControl(this);
        if (!level.f_46443_) {
            m_8099_();
        }
    }

    /** createMobAttributes */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22266_(Attributes.f_22277_);
    }

    /** registerGoals */
    protected void m_8099_() {
    }

    /** getNavigation, getLookControl */
    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    /** setTarget, getTarget */
    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }


    /** setPersistenceRequired */
    public void m_21530_() {
        persistenceRequired = true;
    }


    /** checkDespawn: nothing despawns in the stand-in's always-near world */
    public void m_6043_() {
    }

    /** removeWhenFarAway */
    public boolean m_6785_(double distance) {
        return !persistenceRequired;
    }

    /** getAmbientSound, getAmbientSoundInterval, playAmbientSound */
    protected net.minecraft.sounds.SoundEvent m_7515_() {
        return null;
    }

    public int m_8100_() {
        return 80;
    }

    public void m_8032_() {
        net.minecraft.sounds.SoundEvent sound = m_7515_();
        if (sound != null) {
            m_5496_(sound, m_6121_(), m_6100_());
        }
    }

    /** doHurtTarget: the attack damage, as a mob attack */
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        return target.m_6469_(m_9236_().m_269111_().m_269333_(this), damage);
    }

    /** aiStep: on the server, goals, navigation and looking; ambient sounds now and then */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_ || noAi || !m_6084_()) {
            return;
        }
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        navigation.m_7638_();
        moveControl.m_8126_();
        jumpControl.m_8124_();
        lookControl.m_8128_();
        if (f_19796_.m_188503_(1000) < f_21363_++) {
            f_21363_ = -m_8100_();
            m_8032_();
        }
    }

    private final net.minecraft.world.entity.ai.control.MoveControl moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this);
    private final net.minecraft.world.entity.ai.control.JumpControl jumpControl = new net.minecraft.world.entity.ai.control.JumpControl();

    /** setDropChance: nothing a mob wears drops in the stand-in, so the chance goes unused */
    public void m_21409_(EquipmentSlot slot, float chance) {
    }

    /** getMoveControl, getJumpControl: the move control steps the mob on each tick of its AI, after the navigation */
    public net.minecraft.world.entity.ai.control.MoveControl m_21566_() {
        return moveControl;
    }

    public net.minecraft.world.entity.ai.control.JumpControl m_21569_() {
        return jumpControl;
    }
}
