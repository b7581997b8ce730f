// Stand-in for GeckoLib's AnimatableInstanceCache: holds the animation manager of the one animatable it was made for.
package software.bernie.geckolib.core.animatable.instance;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The manager, made (and its controllers registered) on first use; an entity's cache has one, whatever the id. */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        if (manager == null) {
            manager = new AnimatableManager<>(animatable);
        }
        return (AnimatableManager<T>) manager;
    }

    /** Host side: one animation tick of the animatable; each controller plays its triggered animation or runs its predicate. */
    public void tick() {
        getManagerForId(0).tick();
    }
}
