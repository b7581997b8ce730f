package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The Alex a player finds standing in a cave. */
public class CaveFindAlexEntity extends PathfinderMob {
    public CaveFindAlexEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
