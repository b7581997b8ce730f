// Stand-in for GeckoLib's GeoModel: where an animatable's model, texture and animations are, and its per-frame bone tweaks.
package software.bernie.geckolib.model;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** The named bone of the baked model; the .geo.json files are not read here, so there are none. */
    public Optional<GeoBone> getBone(String name) {
        return Optional.empty();
    }
}
