package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Null, who appears with Alex and chases the player. */
public class NullEntity extends AlexEntity {
    public NullEntity(EntityType<? extends AlexEntity> type, Level level) {
        super(type, level);
    }
}
