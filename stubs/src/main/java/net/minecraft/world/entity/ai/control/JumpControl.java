// Stand-in for Minecraft's JumpControl: a mob's wish to jump, taken up on its next tick.
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    private boolean jump;

    /** jump */
    public void m_24901_() {
        jump = true;
    }

    /** tick: the stand-in has no vertical motion, so the jump is only used up */
    public void m_8124_() {
        jump = false;
    }
}
