// Stand-in for Minecraft's Goal: one thing a mob may do, with the controls it needs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** start, stop, tick */
    public void m_8056_() {
    }

    public void m_8041_() {
    }

    public void m_8037_() {
    }

    /** setFlags, getFlags */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags = flags;
    }

    public EnumSet<Flag> m_7684_() {
        return flags;
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
