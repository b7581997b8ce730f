// Stand-in for Minecraft's ClientboundSoundPacket: a sound played for one client at a point.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class ClientboundSoundPacket {
    private final SoundEvent sound;
    private final SoundSource source;
    private final Vec3 at;
    private final float volume;
    private final float pitch;

    /**
     * The seed is ignored here, while Minecraft's packet stores it and writes it out.
     */
    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
                                  float volume, float pitch, long seed) {
        this.sound = sound.m_203334_();
        this.source = source;
        this.at = new Vec3(x, y, z);
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "ClientboundSoundPacket[sound=%s, source=%s, at=%s, volume=%.2f, pitch=%.2f]",
                sound.m_11660_(), source, BlockPos.m_274446_(at), volume, pitch);
    }
}
