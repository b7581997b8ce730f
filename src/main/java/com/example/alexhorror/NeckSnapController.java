package com.example.alexhorror;

import com.example.alexhorror.registry.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

/** With the sound of a snapping neck, the player's head is twisted round to face behind them, and it costs 3 hearts. */
public final class NeckSnapController {
    private static final float DAMAGE = 6.0F;

    private NeckSnapController() {
    }

    public static boolean canTrigger(ServerPlayer player) {
        return AlexWorldContext.isOverworldSurvivalPlayer(player) && player.m_6084_();
    }

    /** Also the test command's entry, so it asks nothing of chance, cooldown or the event toggle. */
    public static ControllerResult trigger(ServerPlayer player) {
        if (!player.m_6084_()) {
            return ControllerResult.failure("PLAYER_DEAD (a dead player has no neck to snap)");
        }
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.ALEX_SNAP_NECK.get(),
                SoundSource.HOSTILE, 1.0F, 1.0F);
        player.m_8999_(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_() + 180.0F, player.m_146909_());
        player.m_6469_(player.m_269291_().m_269264_(), DAMAGE);
        AlexHorrorMod.LOGGER.info("[NeckSnap] player={} health={}", player.m_6302_(), player.m_21223_());
        return ControllerResult.success();
    }
}
