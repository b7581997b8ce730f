// Stand-in for Minecraft's SoundManager: plays sounds to the one listening at this client, each printed as "[sound→client] id".
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** play */
    public void m_120367_(SoundInstance sound) {
        System.out.println("[sound→client] " + sound.m_7904_());
    }
}
