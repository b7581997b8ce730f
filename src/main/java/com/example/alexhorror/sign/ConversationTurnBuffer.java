/*
 * Groups transcript fragments from each speaker into whole conversation turns, keeping one open
 * turn per speaker id. For voice input, recordVoiceCapture stores each captured clip's time span
 * and marks the clip as awaited. addFragment later attaches that clip's text and uses the stored
 * span for timing. drainReady is polled with the current time and finalizes each turn that has
 * gone quiet with no clips awaited, or has run past the accumulation cap, assigning sequential
 * turn ids.
 */
package com.example.alexhorror.sign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class ConversationTurnBuffer {

    private final FinalizedConversationTurn.Source source;
    private final long quietDelayMs;
    private final long maxAccumulationMs;
    /**
     * One open turn per speaker. An entry may hold only awaited clips and no text yet, and
     * drainReady skips such entries.
     */
    private final Map<UUID, PendingTurn> pendingBySpeaker = new HashMap<>();
    /**
     * Time spans of captured clips by clip id, kept until the turn that used the clip is drained.
     */
    private final Map<UUID, VoiceClipTiming> voiceClipTimingById = new HashMap<>();
    /**
     * Increments once per finalized turn, so ids run 1, 2, 3 over the buffer's life.
     */
    private long nextTurnId = 1L;

    ConversationTurnBuffer(FinalizedConversationTurn.Source source, long quietDelayMs, long maxAccumulationMs) {
        this.source = source;
        this.quietDelayMs = quietDelayMs;
        this.maxAccumulationMs = maxAccumulationMs;
    }

    void addFragment(UUID speakerId, String text, UUID sourceId, double confidence, long nowMs) {
        if (speakerId == null) {
            return;
        }
        String fragment = sanitizeFragmentForTurn(text);
        if (fragment.isBlank()) {
            // A clip that came back empty is no longer awaited; a turn left with nothing in it is dropped.
            PendingTurn waiting = sourceId == null ? null : pendingBySpeaker.get(speakerId);
            if (waiting != null && waiting.pendingClipIds.remove(sourceId)) {
                voiceClipTimingById.remove(sourceId);
                if (waiting.fragments.isEmpty() && waiting.pendingClipIds.isEmpty()) {
                    pendingBySpeaker.remove(speakerId);
                }
            }
            return;
        }

        // A clip recorded by recordVoiceCapture dates the fragment by its own span; otherwise the
        // fragment is dated at arrival.
        VoiceClipTiming voiceTiming = sourceId == null ? null : voiceClipTimingById.get(sourceId);
        long fragmentStartedAtMs = voiceTiming == null ? nowMs : voiceTiming.startedAtMs;
        long fragmentEndedAtMs = voiceTiming == null ? nowMs : voiceTiming.endedAtMs;

        // A new turn starts at this fragment. An existing turn keeps the earlier of the two
        // starts, because a clip may have begun before the turn's first fragment arrived.
        PendingTurn pending = pendingBySpeaker.computeIfAbsent(speakerId, ignored -> new PendingTurn(fragmentStartedAtMs));
        pending.startedAtMs = Math.min(pending.startedAtMs, fragmentStartedAtMs);
        pending.fragments.add(fragment);
        if (sourceId != null) {
            pending.fragmentIds.add(sourceId);
            pending.pendingClipIds.remove(sourceId);
        }
        // Confidence is clamped to 0..1 before averaging, so 1.4 counts as 1.0 and -0.2 as 0.0.
        pending.confidenceSum += Math.max(0.0, Math.min(1.0, confidence));
        pending.confidenceCount++;
        // Arrival time drives the quiet check, while the capture end below lets voice turns wait
        // for clip audio that ended later.
        pending.lastFragmentAtMs = nowMs;
        pending.lastCaptureEndedAtMs = Math.max(pending.lastCaptureEndedAtMs, fragmentEndedAtMs);
    }

    void recordVoiceCapture(UUID speakerId, UUID clipId, long capturedAtMs, long endedAtMs) {
        // Captures are tracked only for voice buffers; other sources rely on arrival times alone.
        if (source != FinalizedConversationTurn.Source.VOICE || speakerId == null || clipId == null) {
            return;
        }
        // Start and end are put in order, so capturedAt 1200 with endedAt 900 is stored as
        // 900..1200.
        long startedAtMs = Math.min(capturedAtMs, endedAtMs);
        long clipEndedAtMs = Math.max(capturedAtMs, endedAtMs);
        voiceClipTimingById.put(clipId, new VoiceClipTiming(speakerId, startedAtMs, clipEndedAtMs));
        PendingTurn pending = pendingBySpeaker.computeIfAbsent(speakerId, ignored -> new PendingTurn(startedAtMs));
        pending.startedAtMs = Math.min(pending.startedAtMs, startedAtMs);
        pending.lastCaptureEndedAtMs = Math.max(pending.lastCaptureEndedAtMs, clipEndedAtMs);
        // The clip stays awaited until addFragment receives text or a blank result for it.
        pending.pendingClipIds.add(clipId);
    }

    List<FinalizedConversationTurn> drainReady(long nowMs) {
        List<FinalizedConversationTurn> ready = new ArrayList<>();
        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, PendingTurn> entry : pendingBySpeaker.entrySet()) {
            PendingTurn pending = entry.getValue();
            if (pending.fragments.isEmpty()) {
                continue;
            }
            // With quietDelayMs 800, a last fragment at 1000 and a capture end at 1500 give a
            // reference of 1500. At now 2200 the gap is only 700, so the turn waits; at 2300 it
            // can finish.
            long quietReferenceMs = source == FinalizedConversationTurn.Source.VOICE
                    ? Math.max(pending.lastCaptureEndedAtMs, pending.lastFragmentAtMs)
                    : pending.lastFragmentAtMs;
            boolean quietEnough = nowMs - quietReferenceMs >= quietDelayMs;
            boolean overCap = nowMs - pending.startedAtMs >= maxAccumulationMs;
            boolean waitingForKnownFragments = source == FinalizedConversationTurn.Source.VOICE
                    && !pending.pendingClipIds.isEmpty();
            // The cap overrides the quiet check and the awaited clips, so a turn started at 0 with
            // maxAccumulationMs 5000 is finalized at 5000 even while clips are still awaited.
            if ((quietEnough && !waitingForKnownFragments) || overCap) {
                ready.add(toFinalizedTurn(entry.getKey(), pending));
                finished.add(entry.getKey());
            }
        }
        // Removal happens after the loop because removing from the map while iterating its
        // entrySet would throw ConcurrentModificationException.
        for (UUID speakerId : finished) {
            PendingTurn finishedTurn = pendingBySpeaker.remove(speakerId);
            if (finishedTurn == null) {
                continue;
            }
            // Only timings of clips that produced fragments are dropped. Timings of clips still
            // awaited stay, so a late fragment for one of them opens a new turn dated by that
            // clip.
            for (UUID fragmentId : finishedTurn.fragmentIds) {
                voiceClipTimingById.remove(fragmentId);
            }
        }
        return ready;
    }

    String debugSummary(long nowMs) {
        if (pendingBySpeaker.isEmpty()) {
            // With no pending turns the summary is just the lowercased source name plus
            // _pending=0.
            return (source.name().toLowerCase(Locale.ROOT)) + "_pending=0";
        }
        List<String> parts = new ArrayList<>();
        for (Map.Entry<UUID, PendingTurn> entry : pendingBySpeaker.entrySet()) {
            PendingTurn pending = entry.getValue();
            // Ages are clamped at zero in case nowMs is earlier than the stored times.
            parts.add(entry.getKey()
                    + ":fragments="
                    + pending.fragments.size()
                    + ",ageMs="
                    + Math.max(0L, nowMs - pending.startedAtMs)
                    + ",quietMs="
                    + Math.max(0L, nowMs - pending.lastFragmentAtMs));
        }
        return (source.name().toLowerCase(Locale.ROOT)) + "_pending=" + String.join(";", parts);
    }

    /**
     * Null becomes empty. Line breaks, the marker sequences that containsMalformedTranscriptMarker
     * looks for, and other control characters become spaces. Runs of whitespace then collapse to
     * one space and the ends are trimmed.
     */
    static String sanitizeFragmentForTurn(String rawText) {
        if (rawText == null) {
            return "";
        }
        return rawText
                .replace('\n', ' ')
                .replace('\r', ' ')
                .replace("\uFFFD", " ")
                .replace("\u00EF\u00BF\u00BD", " ")
                .replaceAll("\\p{Cntrl}", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Null yields false; otherwise reports whether either of the two sequences that
     * sanitizeFragmentForTurn blanks out is present.
     */
    static boolean containsMalformedTranscriptMarker(String rawText) {
        if (rawText == null) {
            return false;
        }
        return rawText.contains("\uFFFD") || rawText.contains("\u00EF\u00BF\u00BD");
    }

    private FinalizedConversationTurn toFinalizedTurn(UUID speakerId, PendingTurn pending) {
        // Fragments are joined with single spaces, and the whitespace collapse keeps exactly one
        // space between words.
        String text = String.join(" ", pending.fragments).replaceAll("\\s+", " ").trim();
        // Mean of the clamped confidences, or 1.0 when none were counted.
        double confidence = pending.confidenceCount <= 0 ? 1.0 : pending.confidenceSum / pending.confidenceCount;
        // The turn's end time is the last fragment's arrival, not the capture end.
        return new FinalizedConversationTurn(
                speakerId,
                source,
                text,
                pending.fragments,
                pending.fragmentIds,
                pending.startedAtMs,
                pending.lastFragmentAtMs,
                nextTurnId++,
                confidence);
    }

    /**
     * Mutable state for one speaker's open turn, changed in place by addFragment and
     * recordVoiceCapture.
     */
    private static final class PendingTurn {
        long startedAtMs;
        final List<String> fragments = new ArrayList<>();
        final List<UUID> fragmentIds = new ArrayList<>();
        /**
         * Clip ids captured but not yet answered by addFragment; while this is non-empty, a voice
         * turn waits past the quiet delay.
         */
        final List<UUID> pendingClipIds = new ArrayList<>();
        long lastFragmentAtMs;
        long lastCaptureEndedAtMs;
        double confidenceSum;
        int confidenceCount;

        /**
         * All three times start at the turn's start, so the quiet and age checks have a base
         * before any fragment arrives.
         */
        PendingTurn(long startedAtMs) {
            this.startedAtMs = startedAtMs;
            this.lastFragmentAtMs = startedAtMs;
            this.lastCaptureEndedAtMs = startedAtMs;
        }
    }

    /**
     * Span of one captured clip, stored together with its speaker id.
     */
    private record VoiceClipTiming(UUID speakerId, long startedAtMs, long endedAtMs) {
    }
}
