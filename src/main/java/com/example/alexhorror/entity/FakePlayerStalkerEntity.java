package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A copy of a player that hides behind cover and slips away when looked at; the stalker event drives it. */
public class FakePlayerStalkerEntity extends AbstractFakePlayerEntity {
    public FakePlayerStalkerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
