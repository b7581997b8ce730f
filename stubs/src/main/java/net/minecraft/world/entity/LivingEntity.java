// Stand-in for Minecraft's LivingEntity: an entity with health, attributes, a body and head facing, and sounds.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;

/**
 * Keeps health, default attributes, held items, effect durations, facing and swing state; hurt
 * posts Forge's attack and damage events, lowers health, then plays a sound, spends a totem or
 * dies.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new HashMap<>();
    private float health;
    private BlockPos sleepingPos;
    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** hurtTime, deathTime */
    public int f_20916_;
    public int f_20919_;
    /** swinging, swingTime */
    public boolean f_20911_;
    public int f_20913_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.m_22297_(type).values().forEach((attribute, value) ->
                attributes.put(attribute, new AttributeInstance(value)));
        health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    /** createLivingAttributes */
    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_);
    }

    /** getAttribute, getAttributeValue */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.m_22135_();
    }

    /** getHealth, setHealth, getMaxHealth */
    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    /** canBeSeenAsEnemy */
    public boolean m_142066_() {
        return !m_20147_() && m_6084_();
    }

    /** canAttack */
    public boolean m_6779_(LivingEntity target) {
        // The peaceful-difficulty check that Minecraft makes against player targets is left out
        // here.
        return target.m_142066_();
    }

    /** hurt: asks the attack and damage events, takes the damage, plays the hurt sound; at zero health a totem in hand saves it, else it dies */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()
                || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) {
            return false;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return false;
        }
        // Damage goes straight to health, with no armor, absorption, invulnerability window after
        // a hit or LivingHurtEvent, unlike Minecraft's LivingEntity.
        m_21153_(health - damage.getAmount());
        f_20916_ = 10;
        System.out.println("[damage] " + this + " took " + damage.getAmount() + " (" + source.m_19385_() + "), health " + health);
        if (m_21224_() && !useTotem()) {
            SoundEvent death = m_5592_();
            if (death != null) {
                m_5496_(death, m_6121_(), m_6100_());
            }
            m_6667_(source);
        } else if (!m_21224_()) {
            m_6677_(source);
        }
        return true;
    }

    /** checkTotemDeathProtection: a totem of undying in either hand is used up and leaves it at one health */
    private boolean useTotem() {
        for (EquipmentSlot hand : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack held = m_6844_(hand);
            // No damage source is exempt here, unlike Minecraft, so even kill() is stopped by a
            // held totem, which grants no regeneration, absorption or fire resistance.
            if (held.m_150930_(Items.f_42747_) && !MinecraftForge.EVENT_BUS.post(new LivingUseTotemEvent(this))) {
                held.m_41774_(1);
                m_21153_(1.0F);
                System.out.println("[totem] " + this + " was saved by a totem of undying");
                return true;
            }
        }
        return false;
    }

    /** kill: damage nothing survives */
    @Override
    public void m_6074_() {
        m_6469_(m_9236_().m_269111_().genericKill(), Float.MAX_VALUE);
    }

    /** die: unless the death event is cancelled, whoever killed it is told and it is removed */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (source.m_7639_() != null && m_9236_() instanceof ServerLevel level) {
            source.m_7639_().m_214076_(level, this);
        }
        dropDead();
    }

    /** What stays of it once dead: nothing. */
    protected void dropDead() {
        // Removal is immediate, with no loot or experience; Minecraft's LivingEntity drops its
        // loot and is removed only after a twenty-tick death time.
        m_142687_(RemovalReason.KILLED);
    }

    /** playHurtSound */
    protected void m_6677_(DamageSource source) {
        SoundEvent sound = m_7975_(source);
        if (sound != null) {
            m_5496_(sound, m_6121_(), m_6100_());
        }
    }

    /** getHurtSound, getDeathSound */
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    /** getSoundVolume, getVoicePitch */
    protected float m_6121_() {
        return 1.0F;
    }

    public float m_6100_() {
        return 1.0F;
    }

    private final Map<net.minecraft.world.effect.MobEffect, Integer> effects = new HashMap<>();

    /** addEffect: printed as "[effect] NAME effect N ticks" */
    public boolean m_7292_(net.minecraft.world.effect.MobEffectInstance effect) {
        // Only the duration is kept, replacing any old one, and true is always returned; Minecraft
        // merges with a running effect and can refuse one.
        effects.put(effect.m_19544_(), effect.m_19557_());
        System.out.println("[effect] " + m_6302_() + " " + effect);
        return true;
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }

    /** hasEffect */
    public boolean m_21023_(net.minecraft.world.effect.MobEffect effect) {
        return effects.containsKey(effect);
    }

    /** Host side: one tick of the effects running down (players too). */
    public void tickEffects() {
        effects.replaceAll((effect, ticks) -> ticks - 1);
        effects.values().removeIf(ticks -> ticks <= 0);
    }

    /** tick: living entities then step their AI */
    @Override
    public void m_8119_() {
        super.m_8119_();
        tickEffects();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        m_8107_();
    }

    /** aiStep */
    public void m_8107_() {
    }

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        f_20883_ = yBodyRot;
    }

    /** swing */
    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        f_20911_ = true;
        f_20913_ = 0;
    }

    /** updateSwingTime: a swing lasts 6 ticks */
    protected void m_21203_() {
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20911_ = false;
            f_20913_ = 0;
        }
    }

    /** getItemBySlot, setItemSlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getSleepingPos, setSleepingPos, clearSleepingPos */
    public Optional<BlockPos> m_21257_() {
        return Optional.ofNullable(sleepingPos);
    }

    public void m_21250_(BlockPos pos) {
        sleepingPos = pos;
    }

    public void m_21310_() {
        sleepingPos = null;
    }

    /** stopSleeping: gets up, with no wake-up event */
    public void m_5796_() {
        m_21310_();
    }

    /** isFallFlying: no elytra in the stand-in */
    public boolean m_21255_() {
        return false;
    }

    /** onClimbable: a ladder where the feet are */
    public boolean m_6147_() {
        // Only the ladder block counts, whereas Minecraft uses the climbable block tag, so vines
        // and scaffolding do not count here.
        return m_9236_().m_8055_(m_20183_()).m_60713_(net.minecraft.world.level.block.Blocks.f_50155_);
    }

    /** isSleeping */
    public boolean m_5803_() {
        return sleepingPos != null;
    }

    /** hasLineOfSight: no block in the way from eye to eye */
    public boolean m_142582_(Entity other) {
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(m_146892_(), other.m_146892_(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /** doPush, pushEntities: nothing pushes here */
    protected void m_7324_(Entity entity) {
    }

    protected void m_6138_() {
    }

    /** setLastHurtMob */
    public void m_21335_(Entity target) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only health is saved and read back; Minecraft also writes effects, attributes and more.
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
    }

    /** getMainHandItem, getOffhandItem, setItemInHand */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
}
