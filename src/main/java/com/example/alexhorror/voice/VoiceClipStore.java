package com.example.alexhorror.voice;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * The voice clips of each player that were approved for a copy of them to play back, with the words spoken in each.
 * Clips are recorded through Simple Voice Chat; that mod is not installed, so no player has any.
 */
public final class VoiceClipStore {
    /** One approved clip: its id, how long it plays, and the words spoken in it. */
    public record VoiceClip(UUID clipId, double durationSeconds, String text) {
    }

    private VoiceClipStore() {
    }

    public static int getApprovedClipCount(UUID playerId) {
        return 0;
    }

    /** The approved clip of the player that best answers the prompt, leaving out those already played; null if none fits. */
    @Nullable
    public static VoiceClip pickRelevantApprovedClip(UUID playerId, String prompt, Set<UUID> excludedClipIds) {
        return null;
    }

    @Nullable
    public static String approvedTranscriptText(UUID playerId, UUID clipId) {
        return null;
    }

    /** The words of the player's last {@code limit} approved clips. */
    public static List<VoiceClip> getApprovedTranscriptSnippets(UUID playerId, int limit) {
        return List.of();
    }
}
