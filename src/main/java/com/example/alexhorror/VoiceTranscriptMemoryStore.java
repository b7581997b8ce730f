package com.example.alexhorror;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * What each player said by voice, as the live transcription service hands over their final transcripts, kept with
 * the world like their chat in {@link PlayerMemoryStore}.
 */
public final class VoiceTranscriptMemoryStore {
    private static final String SAVE_DATA_NAME = "alexhorror_voice_transcripts";

    private VoiceTranscriptMemoryStore() {
    }

    public static void record(MinecraftServer server, UUID playerId, String transcript) {
        PlayerMemoryStore.get(server, SAVE_DATA_NAME).add(playerId, transcript);
    }

    public static int getContextEligibleTranscriptCount(MinecraftServer server, UUID playerId) {
        return PlayerMemoryStore.get(server, SAVE_DATA_NAME).count(playerId);
    }

    /** The player's last {@code limit} transcripts, oldest first. */
    public static Collection<String> getRecentContextEligibleTranscripts(MinecraftServer server, UUID playerId, int limit) {
        return PlayerMemoryStore.get(server, SAVE_DATA_NAME).recent(playerId, limit);
    }
}
