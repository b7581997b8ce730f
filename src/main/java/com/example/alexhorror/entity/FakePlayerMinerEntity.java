package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The player's double the strip-mining trap sets digging toward them from the side; the trap drives it. */
public class FakePlayerMinerEntity extends AbstractFakePlayerEntity {
    public FakePlayerMinerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
