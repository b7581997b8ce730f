/*
 * Keeps a mob standing motionless at a fixed anchor with a fixed body yaw, while only its head can
 * turn. configure sets the variant, target player id, anchor and yaw. After that, every tick and
 * AI step clears navigation, velocity and fall distance; on the server it also moves the mob back
 * to the anchor, and both sides reapply the stored body yaw. The variant lives in synced entity
 * data so clients can read it. The target, anchor and yaw are kept through the NBT save and load
 * pair.
 */
package com.example.alexhorror.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Static log-shaped figure, pinned to its anchor and only able to turn its head. */
public class LogPlayerEntity extends PathfinderMob {

    public static final String ENTITY_TAG = "alexhorror_log_player";

    /**
     * Holds the LogVariant ordinal as an int, starting at OAK. getLogVariant maps it back through
     * LogVariant.byId, and setLogVariant stores OAK when given null.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(LogPlayerEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Only stored and saved here. It stays null unless configure or a load sets it, and the save
     * skips the key while it is null.
     */
    private UUID targetPlayerId;
    private double anchorX;
    private double anchorY;
    private double anchorZ;
    /**
     * Stays false until setAnchor runs or a load finds AnchorX. While false, the next server-side
     * freeze anchors the mob at its current position.
     */
    private boolean anchored;
    /**
     * Kept separately from the live rotation fields because freezeAtAnchor writes it back into
     * them every tick.
     */
    private float bodyYaw;

    public LogPlayerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_21557_(true);
        this.m_20225_(true);
        this.m_20331_(true);

        // Tags asking animation and model mods to leave this entity alone.
        this.m_20049_(ENTITY_TAG);
        this.m_20049_("no_animations");
        this.m_20049_("vanilla_animations");
        this.m_20049_("exclude_animations");
        this.m_20049_("fresh_animations_exclude");
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VARIANT, LogVariant.OAK.ordinal());
    }

    @Override
    protected void m_8099_() {
        // Deliberately empty: this entity is scenery.
    }

    /**
     * configure can run in any order relative to spawning, since a null anchor resolves to
     * wherever the mob stands when setAnchor runs.
     */
    public void configure(LogVariant variant, UUID targetPlayerId, Vec3 anchor, float yaw) {
        this.setLogVariant(variant);
        this.targetPlayerId = targetPlayerId;
        this.setAnchor(anchor);
        this.setBodyYaw(yaw);
    }

    public LogVariant getLogVariant() {
        return LogVariant.byId(this.f_19804_.m_135370_(DATA_VARIANT));
    }

    public void setLogVariant(LogVariant variant) {
        this.f_19804_.m_135381_(DATA_VARIANT, (variant == null ? LogVariant.OAK : variant).ordinal());
    }

    public void setAnchor(Vec3 anchor) {
        Vec3 resolved = anchor == null ? this.m_20182_() : anchor;
        this.anchorX = resolved.f_82479_;
        this.anchorY = resolved.f_82480_;
        this.anchorZ = resolved.f_82481_;
        this.anchored = true;
    }

    /**
     * Writes the same angle into all the body and head yaw fields, so the head starts facing along
     * the body. turnHeadToward later changes only the head fields.
     */
    public void setBodyYaw(float yaw) {
        this.bodyYaw = yaw;
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
        this.m_5616_(yaw);
        this.f_20886_ = yaw;
    }

    /** Turns the head (yaw and pitch) toward the given eye position; the body stays put. */
    public void turnHeadToward(Vec3 targetEye) {
        if (targetEye == null) {
            return;
        }
        Vec3 eye = this.m_146892_();
        Vec3 toTarget = targetEye.m_82546_(eye);
        double horizontalDistance = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
        // When the target is almost straight above or below, atan2 gives no usable yaw, so the
        // head keeps its current angles.
        if (horizontalDistance < 1.0E-6) {
            return;
        }

        // With the target one block along +x (dx 1, dz 0), atan2(-1, 0) gives -90 degrees; along
        // +z it gives 0. A target one block up and one block away horizontally gives a pitch of
        // -45, which is upward.
        float headYaw = (float) (Math.toDegrees(Math.atan2(-toTarget.f_82479_, toTarget.f_82481_)));
        float headPitch = (float) (-Math.toDegrees(Math.atan2(toTarget.f_82480_, horizontalDistance)));
        this.m_5616_(headYaw);
        this.f_20886_ = headYaw;
        this.m_146926_(headPitch);
        this.f_19860_ = headPitch;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        freezeAtAnchor();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        freezeAtAnchor();
    }

    /**
     * Runs after the super call in both tick hooks, so whatever movement the base class applied is
     * undone in the same tick.
     */
    private void freezeAtAnchor() {
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_6858_(false);
        this.f_19789_ = 0.0F;

        // The server keeps it at its anchor; one spawned with none (egg, summon) is anchored where it stands.
        if (!this.m_9236_().f_46443_) {
            if (!this.anchored) {
                this.setAnchor(null);
            }
            // Only the server moves the mob back to the anchor each tick; clients follow the
            // server's position.
            this.m_6034_(this.anchorX, this.anchorY, this.anchorZ);
        }
        // Runs on both sides and touches only body yaw fields, so a head turn from turnHeadToward
        // survives the freeze.
        this.m_146922_(bodyYaw);
        this.f_19859_ = bodyYaw;
        this.f_20883_ = bodyYaw;
        this.f_20884_ = bodyYaw;
    }

    /**
     * The damage hook always reports false, the three SoundEvent hooks return null, and the two
     * no-argument or entity-taking overrides do nothing.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) { }
    @Override protected void m_6138_() { }

    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Nullable @Override protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable @Override protected SoundEvent m_5592_() { return null; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LogVariant", this.getLogVariant().ordinal());
        if (this.targetPlayerId != null) {
            tag.m_128362_("TargetPlayer", this.targetPlayerId);
        }
        tag.m_128347_("AnchorX", this.anchorX);
        tag.m_128347_("AnchorY", this.anchorY);
        tag.m_128347_("AnchorZ", this.anchorZ);
        tag.m_128350_("BodyYaw", this.bodyYaw);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setLogVariant(LogVariant.byId(tag.m_128451_("LogVariant")));
        if (tag.m_128403_("TargetPlayer")) {
            this.targetPlayerId = tag.m_128342_("TargetPlayer");
        }
        // A missing anchor key falls back to the current coordinate. anchored depends only on
        // AnchorX, so an old save without it is re-anchored on the next server tick.
        this.anchorX = tag.m_128441_("AnchorX") ? tag.m_128459_("AnchorX") : this.m_20185_();
        this.anchorY = tag.m_128441_("AnchorY") ? tag.m_128459_("AnchorY") : this.m_20186_();
        this.anchorZ = tag.m_128441_("AnchorZ") ? tag.m_128459_("AnchorZ") : this.m_20189_();
        this.anchored = tag.m_128441_("AnchorX");
        this.setBodyYaw(tag.m_128457_("BodyYaw"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    // Model-mod hooks: always report model and animation overrides as suppressed;
    // the setters do nothing.
    public boolean emf$isAnimationSuppressed() { return true; }
    public boolean emf$isModelSuppressed() { return true; }
    public void emf$setAnimationSuppressed(boolean suppressed) { }
    public void emf$setModelSuppressed(boolean suppressed) { }
    public boolean emf$preventModelOverrides() { return true; }
}
