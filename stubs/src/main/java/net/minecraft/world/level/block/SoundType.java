// Stand-in for Minecraft's SoundType: the sounds of a kind of block (minecraft:block.NAME.step, .break, .hit).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    private SoundEvent sound(String kind) {
        return SoundEvent.m_262824_(new ResourceLocation("block." + name + "." + kind));
    }

    /** getBreakSound, getStepSound, getHitSound */
    public SoundEvent m_56775_() {
        return sound("break");
    }

    public SoundEvent m_56776_() {
        return sound("step");
    }

    public SoundEvent m_56778_() {
        return sound("hit");
    }

    /** getVolume, getPitch: every sound type here plays at volume 1, pitch 1 */
    public float m_56773_() {
        return 1.0F;
    }

    public float m_56774_() {
        return 1.0F;
    }
}
