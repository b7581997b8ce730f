package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Null, who appears with Alex and chases the player. */
public class NullEntity extends AlexEntity {
    public NullEntity(EntityType<? extends AlexEntity> type, Level level) {
        super(type, level);
    }

    /** Alex's, with a hit: Null can hurt the player it chases. */
    public static AttributeSupplier.Builder createAttributes() {
        return AlexEntity.createAttributes().m_22268_(Attributes.f_22281_, 4.0D);
    }
}
