/*
 * Plays Alex's crying to one player while they are underground, as the test of a cave depends on
 * CaveSilhouetteController.isCaveLike. The sound comes from a point 24 blocks away at a random
 * horizontal heading. It is sent as a packet on that player's own connection, so no other player
 * hears it.
 */
package com.example.alexhorror;

import com.example.alexhorror.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Underground, the player alone hears Alex crying somewhere far off down the cave. */
public final class CaveCryingController {
    private static final double DISTANCE = 24.0D;
    /**
     * Above 1 so the sound still carries to the player from 24 blocks off.
     */
    private static final float VOLUME = 2.0F;

    private CaveCryingController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && inCave(player);
    }

    /** Also the test command's entry: there is no chance or cooldown to skip. */
    public static ControllerResult trigger(ServerPlayer player) {
        if (!inCave(player)) {
            return ControllerResult.failure("NOT_UNDERGROUND (sky above, or less than 6 blocks below the surface)");
        }
        // Random heading from 0 to 360 degrees with pitch 0, so the source is level with the
        // player and 24 blocks away.
        Vec3 from = player.m_20182_().m_82549_(Vec3.m_82498_(0.0F, player.m_217043_().m_188501_() * 360.0F).m_82490_(DISTANCE));
        // Sent only to this player's connection; the last argument seeds the sound from the
        // player's random source.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(ModSounds.ALEX_CRYING.get()),
                SoundSource.AMBIENT, from.f_82479_, from.f_82480_, from.f_82481_, VOLUME, 1.0F, player.m_217043_().m_188505_()));
        AlexHorrorMod.LOGGER.info("[CaveCry] player={} crying from {}", player.m_6302_(), BlockPos.m_274446_(from).m_123344_());
        return ControllerResult.success();
    }

    private static boolean inCave(ServerPlayer player) {
        return CaveSilhouetteController.isCaveLike(player.m_284548_(), player.m_20183_());
    }
}
