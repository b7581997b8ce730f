/*
 * Keeps process-wide counters for LLM, planner, critic and intent-window events in static atomics
 * and formats them into status strings, plus per-player rolling sign outcome histories kept in a
 * map the caller owns. recordOutcome appends and caps each history; getRecentStats prunes expired
 * entries in place and counts fallbacks among the rest. The counters are atomic, but the histories
 * are plain ArrayDeques, which are not thread-safe, so concurrent use of one map needs outside
 * synchronization.
 */
package com.example.alexhorror.sign;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class SignTelemetry {
    /**
     * Per-player cap; once exceeded the oldest entries are dropped first.
     */
    private static final int SIGN_OUTCOME_HISTORY_MAX = 96;

    private static final AtomicInteger llmSuccessCount = new AtomicInteger();
    private static final AtomicInteger llmFallbackCount = new AtomicInteger();
    private static final AtomicInteger intentWindowOpenedCount = new AtomicInteger();
    private static final AtomicInteger intentDelayedTriggerCount = new AtomicInteger();
    private static final AtomicInteger intentImmediateTriggerCount = new AtomicInteger();
    private static final AtomicInteger plannerCallCount = new AtomicInteger();
    private static final AtomicInteger plannerAcceptedCount = new AtomicInteger();
    private static final AtomicInteger plannerFallbackCount = new AtomicInteger();
    private static final AtomicInteger criticRetryCount = new AtomicInteger();
    private static final AtomicInteger criticRejectCount = new AtomicInteger();

    private SignTelemetry() {
    }

    static void recordIntentWindowOpened() {
        intentWindowOpenedCount.incrementAndGet();
    }

    static void recordIntentDelayedTrigger() {
        intentDelayedTriggerCount.incrementAndGet();
    }

    static void recordIntentImmediateTrigger() {
        intentImmediateTriggerCount.incrementAndGet();
    }

    /**
     * Each call bumps exactly one of the two counters, so their sum is the number of results
     * recorded.
     */
    static void recordLlmResult(boolean fallback) {
        (fallback ? llmFallbackCount : llmSuccessCount).incrementAndGet();
    }

    static void recordCriticRejected() {
        criticRejectCount.incrementAndGet();
    }

    static String formatLlmStatus(String status) {
        return "status=" + status
                + ", llmAcceptedResponses=" + llmSuccessCount.get()
                + ", llmFallbackResponses=" + llmFallbackCount.get()
                + ", plannerCalls=" + plannerCallCount.get()
                + ", plannerAccepted=" + plannerAcceptedCount.get()
                + ", plannerFallback=" + plannerFallbackCount.get()
                + ", criticRetries=" + criticRetryCount.get()
                + ", criticRejected=" + criticRejectCount.get();
    }

    static String formatIntentStatus(boolean enabled) {
        return "enabled=" + enabled
                + ", windowsOpened=" + intentWindowOpenedCount.get()
                + ", delayedTriggers=" + intentDelayedTriggerCount.get()
                + ", immediateTriggers=" + intentImmediateTriggerCount.get();
    }

    /**
     * The deque is created on first use and entries are appended in call order; pruning in
     * getRecentStats trims from the front, so it relies on nowMs not decreasing between calls.
     * With the cap of 96, the 97th entry evicts the first.
     */
    static void recordOutcome(Map<UUID, Deque<Outcome>> historyByPlayer, UUID playerId, boolean fallbackLike,
                              boolean contextual, long nowMs) {
        Deque<Outcome> history = historyByPlayer.computeIfAbsent(playerId, k -> new ArrayDeque<>());
        history.addLast(new Outcome(nowMs, fallbackLike, contextual));
        while (history.size() > SIGN_OUTCOME_HISTORY_MAX) {
            history.removeFirst();
        }
    }

    /**
     * This read also mutates the history, removing entries older than the window. windowMs is
     * clamped to at least 1 ms: with windowMs 0 and nowMs 1000 the start is 999, and an entry at
     * 999 is kept because the test is strictly less-than. Pruning stops at the first entry inside
     * the window.
     */
    static OutcomeStats getRecentStats(Map<UUID, Deque<Outcome>> historyByPlayer, UUID playerId,
                                       long windowMs, long nowMs) {
        if (playerId == null) {
            return OutcomeStats.empty();
        }
        Deque<Outcome> history = historyByPlayer.get(playerId);
        if (history == null || history.isEmpty()) {
            return OutcomeStats.empty();
        }

        long windowStart = nowMs - Math.max(1L, windowMs);
        while (!history.isEmpty() && history.peekFirst().realTimeMs < windowStart) {
            history.removeFirst();
        }
        if (history.isEmpty()) {
            return OutcomeStats.empty();
        }

        int total = 0;
        int fallback = 0;
        // Only the fallback flag is counted; the contextual flag stored on each outcome is not
        // read here.
        for (Outcome entry : history) {
            total++;
            if (entry.fallbackLike) {
                fallback++;
            }
        }
        return new OutcomeStats(total, fallback);
    }

    static final class Outcome {
        final long realTimeMs;
        final boolean fallbackLike;
        final boolean contextual;

        Outcome(long realTimeMs, boolean fallbackLike, boolean contextual) {
            this.realTimeMs = realTimeMs;
            this.fallbackLike = fallbackLike;
            this.contextual = contextual;
        }
    }

    static final class OutcomeStats {
        final int total;
        final int fallback;

        private OutcomeStats(int total, int fallback) {
            this.total = total;
            this.fallback = fallback;
        }

        static OutcomeStats empty() {
            return new OutcomeStats(0, 0);
        }

        /**
         * An empty window gives 0.0 rather than NaN; 3 fallbacks out of 12 give 0.25.
         */
        double fallbackRatio() {
            if (total <= 0) {
                return 0.0;
            }
            return (double) fallback / (double) total;
        }
    }
}
