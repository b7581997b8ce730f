// Stand-in for Minecraft's Cat: a tamable cat, with its hurt and death sounds, and its breed and collar colour kept in its save data.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private String variant = "minecraft:tabby";
    private int collarColor = 14;

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11791_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11787_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("variant", variant);
        tag.m_128405_("CollarColor", collarColor);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        variant = tag.m_128441_("variant") ? tag.m_128461_("variant") : variant;
        collarColor = tag.m_128441_("CollarColor") ? tag.m_128445_("CollarColor") : collarColor;
    }
}
