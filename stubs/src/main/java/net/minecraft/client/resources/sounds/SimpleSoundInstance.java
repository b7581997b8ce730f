// Stand-in for Minecraft's SimpleSoundInstance: a plain playing of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    private SimpleSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    /** forUI: heard without a position, as menu clicks are */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.m_11660_());
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }
}
