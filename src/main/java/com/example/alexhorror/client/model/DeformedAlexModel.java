/*
 * Supplies the geometry, texture and animation files for DeformedAlexEntity and adds procedural
 * head and jaw motion on top of the authored animation, but only while the entity is hunting. The
 * head holds a random angle for a whole beat and also has a small continuous shudder. Its angles
 * come from a stateless hash of entity id, beat and axis, so no per-entity state is stored.
 */
package com.example.alexhorror.client.model;

import com.example.alexhorror.entity.DeformedAlexEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class DeformedAlexModel extends GeoModel<DeformedAlexEntity> {
    /**
     * Beat length in ticks: a time of 13.5 gives beat 2, which holds from tick 12 until tick 18.
     */
    private static final float HEAD_BEAT_TICKS = 6.0f;
    /**
     * Peak head offsets in radians on each axis, which scale jitter's -1..1 output.
     */
    private static final float HEAD_YAW = 0.9f;
    private static final float HEAD_ROLL = 0.7f;
    private static final float HEAD_PITCH = 0.35f;

    @Override
    public ResourceLocation getModelResource(DeformedAlexEntity entity) {
        return new ResourceLocation("alexhorror", "geo/entity/deformed_alex.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DeformedAlexEntity entity) {
        return new ResourceLocation("alexhorror", "textures/entity/deformed_alex.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DeformedAlexEntity entity) {
        return new ResourceLocation("alexhorror", "animations/entity/deformed_alex.animation.json");
    }

    @Override
    public void setCustomAnimations(DeformedAlexEntity entity, long instanceId, AnimationState<DeformedAlexEntity> state) {
        // Runs first so that the authored pose is in place before the offsets below are added to
        // it.
        super.setCustomAnimations(entity, instanceId, state);
        if (!entity.isHunting()) {
            return; // not hunting: keep only the authored animation
        }
        float time = entity.f_19797_ + state.getPartialTick();
        // Beat-committed jitter: the head holds a random angle for one beat, then snaps to a new one.
        int beat = (int) (time / HEAD_BEAT_TICKS);
        float shudder = Mth.m_14031_(time * 2.9f) * 0.06f + Mth.m_14031_(time * 7.3f) * 0.04f;
        float yaw = jitter(entity.m_19879_(), beat, 1) * HEAD_YAW;
        float roll = jitter(entity.m_19879_(), beat, 2) * HEAD_ROLL;
        float pitch = jitter(entity.m_19879_(), beat, 3) * HEAD_PITCH;
        getBone("head").ifPresent(head -> {
            // The shudder is added to X and subtracted from Z, so those two axes move against each
            // other; a missing bone is simply skipped.
            head.setRotX(head.getRotX() + pitch + shudder);
            head.setRotY(head.getRotY() + yaw);
            head.setRotZ(head.getRotZ() + roll - shudder);
        });
        // The jaw trembles independently of the head.
        getBone("jaw").ifPresent(jaw -> jaw.setRotX(jaw.getRotX() + Mth.m_14031_(time * 2.3f) * 0.18f));
    }

    // Stateless per-(entity, beat, channel) noise in [-1, 1]; the same angle is
    // re-derived every frame of the beat.
    private static float jitter(int entityId, int beat, int channel) {
        // Each input has its own multiplier, so channels 1 to 3 give unrelated angles within the
        // same beat.
        long h = entityId * -7046029254386353131L ^ beat * -4417276706812531889L ^ channel * 1609587929392839161L;
        h ^= h >>> 31; h *= -7723592293110705685L; h ^= h >>> 29;
        // The low 16 bits map 0..65535 onto -1..1, so 0 gives -1 and 65535 gives 1.
        return ((h & 0xFFFF) / 32767.5f) - 1f;
    }
}
