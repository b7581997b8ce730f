package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Keeps, per player, the last thing of Alex's they perceived, for her replies to be grounded in. */
public final class AlexEventObservationService {
    record Observed(ObservedAlexEventContext event, long atMs) {
    }

    private static final long RECENT_MS = 120_000L;
    private static final Map<UUID, Observed> LATEST = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private AlexEventObservationService() {
    }

    /** Footsteps came up behind the player (heard by them alone). */
    public static void recordFootstepsBehindAudio(ServerPlayer player, long epochMillis) {
        record(player, new ObservedAlexEventContext("theotheralex:footsteps_behind", "heard",
                ObservedAlexEventContext.Observability.AUDIO, "footsteps_behind_audio"), epochMillis);
    }

    /** A recording of the player's own voice was played back near them. */
    public static void recordVoiceEchoAudio(ServerPlayer player, long epochMillis) {
        record(player, new ObservedAlexEventContext("theotheralex:voice_echo", "heard",
                ObservedAlexEventContext.Observability.AUDIO, "voice_echo_audio"), epochMillis);
    }

    static void record(ServerPlayer player, ObservedAlexEventContext event, long nowMs) {
        LATEST.put(player.m_20148_(), new Observed(event, nowMs));
        AlexHorrorMod.LOGGER.info("[AlexEventObservation] player={} event={} observability={}",
                player.m_6302_(), event.eventKey(), event.observability());
    }

    /** What the player perceived of Alex in the last two minutes, or null. */
    static ObservedAlexEventContext recent(ServerPlayer player, long nowMs) {
        Observed observed = LATEST.get(player.m_20148_());
        return observed == null || nowMs - observed.atMs() > RECENT_MS ? null : observed.event();
    }
}
