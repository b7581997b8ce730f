// Stand-in for GeckoLib's AnimationController: each tick runs its predicate and keeps the animation it set; triggered animations play first.
package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected int transitionLength;
    private RawAnimation currentRawAnimation;
    private RawAnimation triggeredAnimation;
    /** Which stage of the current animation plays; past the last stage it has finished. */
    private int stage;
    /** The current animation was set this tick and has not played a tick yet. */
    private boolean justSet;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return name;
    }

    /** Ticks a change of animation blends over; blending is drawing, so it changes nothing here. */
    public AnimationController<T> transitionLength(int ticks) {
        this.transitionLength = ticks;
        return this;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    /** Starts the named triggerable animation from its first stage; false when this controller has none by that name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        play(animation);
        return true;
    }

    /** Plays the animation unless it is already the current one, which then goes on where it is. */
    public void setAnimation(@Nullable RawAnimation animation) {
        if (animation == null) {
            stop();
        } else if (!animation.equals(currentRawAnimation)) {
            play(animation);
        }
    }

    /** The name of the animation stage playing now, null when nothing plays. */
    @Nullable
    public String currentAnimationName() {
        return currentRawAnimation == null || stage >= currentRawAnimation.getAnimationStages().size()
                ? null : currentRawAnimation.getAnimationStages().get(stage).animationName();
    }

    public void stop() {
        currentRawAnimation = null;
        triggeredAnimation = null;
    }

    /** One tick: a triggered animation plays out first; otherwise the predicate sets the animation, or STOP stops it. */
    void process() {
        if (triggeredAnimation != null) {
            advance();
            if (currentAnimationName() != null) {
                return;
            }
            triggeredAnimation = null;
        }
        AnimationState<T> state = new AnimationState<>(animatable, 0).withController(this);
        if (stateHandler.handle(state) == PlayState.STOP) {
            stop();
            return;
        }
        advance();
    }

    private void play(RawAnimation animation) {
        currentRawAnimation = animation;
        stage = 0;
        justSet = true;
    }

    /** Without the animation files their lengths are unknown: a play-once stage lasts one tick, a looping stage holds. */
    private void advance() {
        if (currentRawAnimation == null || justSet) {
            justSet = false;
            return;
        }
        if (stage < currentRawAnimation.getAnimationStages().size()
                && !currentRawAnimation.getAnimationStages().get(stage).loop()) {
            stage++;
        }
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
