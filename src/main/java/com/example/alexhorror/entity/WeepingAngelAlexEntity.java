/*
 * Supplies one looping reference pose to the shared stationary base, which plays it continuously.
 */
package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animation.RawAnimation;

/** Perfectly still Alex holding the weeping angel reference pose. */
public class WeepingAngelAlexEntity extends StaticAlexEntity {

    /**
     * Built once and shared; thenLoop repeats the named pose without end.
     */
    private static final RawAnimation WEEPING_POSE =
            RawAnimation.begin().thenLoop("animation.weeping_angel_alex.reference_pose");

    public WeepingAngelAlexEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected RawAnimation poseAnimation() {
        return WEEPING_POSE;
    }
}
