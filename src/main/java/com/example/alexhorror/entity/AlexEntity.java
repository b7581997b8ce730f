/*
 * Defines Alex as a pathfinding mob with four synced values: scene pose, crawling, lean and dark
 * variant. Scenes set these values through setters, and the client reads them back. A crawling
 * flag swaps her size to 0.6 by 0.6 and moves her each tick by her current motion. A scene flag
 * and the suppress_laugh persistent tag silence her ambient laugh. Only the dark variant is
 * written to and read from saved data.
 */
package com.example.alexhorror.entity;

import com.example.alexhorror.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Alex herself. Scenes spawn her, set her pose, lean and crawl, and drive her; clients draw what is synced.
 * She laughs now and then unless a scene set the {@code suppress_laugh} flag.
 */
public class AlexEntity extends PathfinderMob {
    /**
     * The pose is synced as its ordinal, so reordering or removing ScenePose constants changes
     * which pose existing values mean.
     */
    private static final EntityDataAccessor<Integer> DATA_SCENE_POSE =
            SynchedEntityData.m_135353_(AlexEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_CRAWLING =
            SynchedEntityData.m_135353_(AlexEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DATA_LEAN =
            SynchedEntityData.m_135353_(AlexEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DATA_DARK =
            SynchedEntityData.m_135353_(AlexEntity.class, EntityDataSerializers.f_135035_);

    /** Crawling, she fits a one-block-high tunnel. */
    private static final EntityDimensions CRAWLING_SIZE = EntityDimensions.m_20395_(0.6F, 0.6F);

    /** A pose a scene holds her in; NONE is her own. */
    public enum ScenePose { NONE, PEEK, ARMS_RAISED, COBWEB_REACH }

    /** While a scene drives her, she does nothing of her own. */
    private boolean cinematicControlled;

    public AlexEntity(EntityType<? extends AlexEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Two base attribute values, 20.0 and 0.25. NullEntity builds on this builder and adds its
        // own attack value.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Each accessor gets its default here, when synced data is defined. Scenes then start from
        // NONE, not crawling, zero lean and not dark.
        this.f_19804_.m_135372_(DATA_SCENE_POSE, ScenePose.NONE.ordinal());
        this.f_19804_.m_135372_(DATA_CRAWLING, false);
        this.f_19804_.m_135372_(DATA_LEAN, 0.0F);
        this.f_19804_.m_135372_(DATA_DARK, false);
    }

    public ScenePose getScenePose() {
        // The stored int indexes values() directly; an ordinal outside 0 to 3 would throw rather
        // than fall back to NONE.
        return ScenePose.values()[this.f_19804_.m_135370_(DATA_SCENE_POSE)];
    }

    public void setScenePose(ScenePose pose) {
        this.f_19804_.m_135381_(DATA_SCENE_POSE, pose.ordinal());
    }

    public boolean isCrawling() {
        return this.f_19804_.m_135370_(DATA_CRAWLING);
    }

    public void setCrawling(boolean crawling) {
        this.f_19804_.m_135381_(DATA_CRAWLING, crawling);
    }

    /** Sideways lean in degrees. */
    public float getLean() {
        return this.f_19804_.m_135370_(DATA_LEAN);
    }

    public void setLean(float degrees) {
        this.f_19804_.m_135381_(DATA_LEAN, degrees);
    }

    public boolean isDarkVariant() {
        return this.f_19804_.m_135370_(DATA_DARK);
    }

    public void setDarkVariant(boolean dark) {
        this.f_19804_.m_135381_(DATA_DARK, dark);
    }

    public void setCinematicControlledMode(boolean controlled) {
        // This plain field is neither synced nor saved, so clients never see it and a reloaded
        // Alex starts with it false.
        this.cinematicControlled = controlled;
    }

    /** Crawling, she creeps by the motion a scene gives her (no AI of hers moves her then). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // After the normal tick, a crawling Alex is moved once more by her motion vector. For
        // example, motion (0.1, 0, -0.05) shifts x by 0.1 and z by -0.05 each tick.
        if (this.isCrawling()) {
            Vec3 motion = this.m_20184_();
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The crawling size applies to every pose while crawling; otherwise the pose decides as
        // usual.
        return this.isCrawling() ? CRAWLING_SIZE : super.m_6972_(pose);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        // Only the crawling flag triggers the extra call; changes to pose, lean or dark variant
        // need nothing beyond super.
        if (DATA_CRAWLING.equals(accessor)) {
            this.m_6210_();
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        // Either the scene flag or the persistent tag is enough to return null, so no ambient
        // sound plays while a scene drives her or the tag is set.
        if (this.cinematicControlled || this.getPersistentData().m_128471_("suppress_laugh")) {
            return null;
        }
        return ModSounds.ALEX_WATCH_LAUGH.get();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only DarkVariant is saved here, so after a reload pose, crawling and lean fall back to
        // their defaults.
        tag.m_128379_("DarkVariant", this.isDarkVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The loaded value goes straight into synced data, so clients see the saved variant
        // without any setter call.
        this.f_19804_.m_135381_(DATA_DARK, tag.m_128471_("DarkVariant"));
    }
}
