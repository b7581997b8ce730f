// Stand-in for Minecraft's LightningBolt: a strike that flashes for a couple of ticks and is gone.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setVisualOnly: it harms and burns nothing */
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    /** tick: once its life has run out it is discarded */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--life < 0) {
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
