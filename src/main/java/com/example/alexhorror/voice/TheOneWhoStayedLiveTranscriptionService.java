package com.example.alexhorror.voice;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraftforge.fml.ModList;

/**
 * Live transcription of what players say over Simple Voice Chat while The One Who Stayed runs: a session per speaker.
 * Without that mod no speech arrives, so no session opens.
 */
public final class TheOneWhoStayedLiveTranscriptionService {
    private static final String VOICECHAT_MODID = "voicechat";
    private static final Set<UUID> SESSIONS = ServerScopedState.clearedOnServerStop(new HashSet<>());

    private TheOneWhoStayedLiveTranscriptionService() {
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
