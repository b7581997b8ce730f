package com.example.alexhorror.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.level.Level;

/** A cat with white eyes (drawn so by the client), the one that quietly stares at a player. */
public class WhiteEyeCatEntity extends Cat {
    public WhiteEyeCatEntity(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    /** A cat's: health 10, speed 0.3, attack 3. */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 3.0D);
    }
}
