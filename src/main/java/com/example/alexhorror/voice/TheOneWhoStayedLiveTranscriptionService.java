package com.example.alexhorror.voice;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.TheOneWhoStayedController;
import com.example.alexhorror.VoiceTranscriptMemoryStore;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Live transcription of what players say over Simple Voice Chat while The One Who Stayed runs: a session per speaker,
 * whose final transcripts are remembered with the world and whose every transcript goes to the controller. Without
 * that mod no speech arrives, so no session opens.
 */
public final class TheOneWhoStayedLiveTranscriptionService {
    private static final String VOICECHAT_MODID = "voicechat";
    private static final Set<UUID> SESSIONS = ServerScopedState.clearedOnServerStop(new HashSet<>());

    private TheOneWhoStayedLiveTranscriptionService() {
    }

    /** A transcript of what the speaker just said, as Simple Voice Chat's capture hands it over. */
    public static void onTranscript(ServerPlayer speaker, String text, boolean finalTranscript, long speechEndedAtMs) {
        SESSIONS.add(speaker.m_20148_());
        if (finalTranscript) {
            VoiceTranscriptMemoryStore.record(speaker.m_20194_(), speaker.m_20148_(), text);
        }
        TheOneWhoStayedController.onLiveVoiceTranscript(speaker.m_20148_(), text, finalTranscript, speechEndedAtMs, "live_voice");
    }

    public static String getStatusLine() {
        return "voicechat=" + (ModList.get().isLoaded(VOICECHAT_MODID) ? "loaded" : "missing") + " sessions=" + SESSIONS.size();
    }

    /** The scene ended: every speaker's session closes. */
    public static void closeSceneSessions(String reason) {
        AlexHorrorMod.LOGGER.info("[TheOneWhoStayedVoice] sessions closed count={} reason={}", SESSIONS.size(), reason);
        SESSIONS.clear();
    }
}
