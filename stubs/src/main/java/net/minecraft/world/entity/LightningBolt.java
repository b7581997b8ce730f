// Stand-in for Minecraft's LightningBolt: a bolt that flashes where it is put and is gone after a few ticks.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private static final int LIFE_TICKS = 3;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setVisualOnly: it neither burns nor hurts (no bolt of the stand-in does) */
    public void m_20874_(boolean visualOnly) {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ >= LIFE_TICKS) {
            m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }
}
