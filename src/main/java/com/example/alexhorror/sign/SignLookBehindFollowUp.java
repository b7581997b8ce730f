/*
 * Plays a sound behind a player who read one of two prompt signs and then faced away from it.
 * registerIfPrompt stores one pending prompt per player id. On every fifth end-phase server tick,
 * the handler waits until SignObservationTracker.reads reports the sign read, then measures the
 * angle between the player's look direction and the direction to the sign. Once that angle reaches
 * 120 degrees the sound plays and the prompt is dropped; prompts also drop after 6000 ticks or
 * once the player is gone.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * After a "look behind you" or "dont turn around" sign: once the player has read it and turns their back on it,
 * Alex is heard right behind them.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SignLookBehindFollowUp {
    private static final long WATCH_TICKS = 6000L;
    private static final double TURNED_AWAY_DEGREES = 120.0;

    private static final class Prompt {
        final BlockPos pos;
        final long placedTick;
        boolean read;

        Prompt(BlockPos pos, long placedTick) {
            this.pos = pos;
            this.placedTick = placedTick;
        }
    }

    /**
     * Shared by registerIfPrompt and the tick handler; a second prompt for the same player
     * replaces the first and restarts its watch time.
     */
    private static final Map<UUID, Prompt> PROMPTS = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private static int ticks;

    private SignLookBehindFollowUp() {
    }

    static boolean registerIfPrompt(ServerLevel level, ServerPlayer player, SignController.SignEvent signEvent, BlockPos pos) {
        if (!"look behind you".equals(signEvent.text1) && !"dont turn around".equals(signEvent.text1)) {
            return false;
        }
        PROMPTS.put(player.m_20148_(), new Prompt(pos, level.m_7654_().m_129921_()));
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++ticks % 5 != 0 || PROMPTS.isEmpty()) {
            return;
        }
        long gameTime = event.getServer().m_129921_();
        PROMPTS.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            Prompt prompt = entry.getValue();
            if (player == null || !player.m_6084_() || gameTime - prompt.placedTick > WATCH_TICKS) {
                return true;
            }
            if (!prompt.read) {
                // Reading and the turn-away check never happen on the same pass, so turning away
                // only counts from the pass after the read.
                prompt.read = SignObservationTracker.reads(player, prompt.pos);
                return false;
            }
            Vec3 toSign = Vec3.m_82512_(prompt.pos).m_82546_(player.m_146892_()).m_82541_();
            // Bounding the dot product to [-1, 1] keeps acos defined. Looking straight away from
            // the sign gives a dot of -1 and an angle of 180 degrees, well past the limit.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(player.m_20154_().m_82526_(toSign), -1.0, 1.0)));
            if (angle < TURNED_AWAY_DEGREES) {
                return false;
            }
            player.m_6330_(ModSounds.ALEX_BEHIND_YOU.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            AlexHorrorMod.LOGGER.info("[SignLookBehindFollowUp] player={} turned away from pos={}",
                    player.m_6302_(), prompt.pos);
            return true;
        });
    }
}
