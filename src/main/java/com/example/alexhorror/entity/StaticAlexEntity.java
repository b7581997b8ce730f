/*
 * Gives stationary Geckolib-animated mobs a shared base: fixed attributes, one animation
 * controller named pose with no transition time, and a per-instance animation cache. Each subclass
 * supplies only poseAnimation(), which the controller requests on every evaluation.
 */
package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Common Geckolib wrapper for the stationary Alex horror actors. */
public abstract class StaticAlexEntity extends PathfinderMob implements GeoEntity {

    /**
     * Created once per entity and handed out by getAnimatableInstanceCache, so animation state is
     * kept per instance.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    protected StaticAlexEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Never despawns.
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    /**
     * Called from the controller's handler on each evaluation, not once at setup.
     */
    protected abstract RawAnimation poseAnimation();

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches straight into the pose.
        controllers.add(new AnimationController<>(this, "pose", 0,
                state -> state.setAndContinue(poseAnimation())));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
