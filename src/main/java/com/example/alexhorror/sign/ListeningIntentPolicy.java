package com.example.alexhorror.sign;

import java.util.Random;

/**
 * When Alex answers a line she is listening to. A line well over the threshold (a question to her) is answered
 * within seconds; one just over it waits a while, as if she thought about it; a faint one comes late, before the
 * ticket expires.
 */
final class ListeningIntentPolicy {
    private ListeningIntentPolicy() {
    }

    static final class WindowPlan {
        final long readyAtMs;
        final String band;
        final String reason;
        final Double intentScore;
        final Double thresholdUsed;

        WindowPlan(long readyAtMs, String band, String reason, Double intentScore, Double thresholdUsed) {
            this.readyAtMs = readyAtMs;
            this.band = band;
            this.reason = reason;
            this.intentScore = intentScore;
            this.thresholdUsed = thresholdUsed;
        }
    }

    static WindowPlan planWindow(String content, double relevance, boolean voiceSource, boolean inCaveOrNight,
                                 boolean novelRelativeToRecentSigns, double thresholdUsed, long nowMs, long expiresAtMs,
                                 Random random) {
        boolean question = content.contains("?");
        double score = relevance + (question ? 0.1 : 0.0) + (inCaveOrNight ? 0.05 : 0.0)
                + (novelRelativeToRecentSigns ? 0.05 : -0.1);
        String reason = question ? "question" : voiceSource ? "voice" : "statement";
        long readyAtMs;
        String band;
        if (score >= thresholdUsed + 0.2) {
            band = "immediate";
            readyAtMs = nowMs + 1000L + random.nextInt(2000);
        } else if (score >= thresholdUsed) {
            band = "delayed";
            readyAtMs = nowMs + 5000L + random.nextInt(5000);
        } else {
            band = "late";
            readyAtMs = nowMs + (expiresAtMs - nowMs) / 2 + random.nextInt(3000);
        }
        return new WindowPlan(Math.min(readyAtMs, expiresAtMs), band, reason, score, thresholdUsed);
    }
}
