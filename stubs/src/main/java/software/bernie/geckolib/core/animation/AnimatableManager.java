// Stand-in for GeckoLib's AnimatableManager: an animatable's controllers by name.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers()) {
            animationControllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    /** Starts the triggerable animation on the named controller, or on the first controller that has it when the name is null. */
    public void tryTriggerAnimation(@Nullable String controllerName, String animName) {
        if (controllerName != null) {
            AnimationController<T> controller = animationControllers.get(controllerName);
            if (controller != null) {
                controller.tryTriggerAnimation(animName);
            }
            return;
        }
        for (AnimationController<T> controller : animationControllers.values()) {
            if (controller.tryTriggerAnimation(animName)) {
                return;
            }
        }
    }

    /** Host side: one animation tick of each controller, in the order they were added. */
    public void tick() {
        for (AnimationController<T> controller : animationControllers.values()) {
            controller.process();
        }
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(Arrays.asList(controllers));
            return this;
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return animationControllers;
    }
}
