// Stand-in for Minecraft's ClientboundStopSoundPacket: tells one client to stop a sound.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket {
    private final ResourceLocation name;
    private final SoundSource source;

    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
        this.name = name;
        this.source = source;
    }

    @Override
    public String toString() {
        return "ClientboundStopSoundPacket[sound=" + name + ", source=" + source + "]";
    }
}
