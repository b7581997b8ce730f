/*
 * Keeps per-player listening tickets and their intent windows in caller-owned maps keyed by player
 * UUID, and computes the cooldown, lifetime and threshold values used around them. applyOpenTicket
 * stores a candidate when there is no current ticket, the current one has expired, or the
 * candidate scores at least as high. It then either plans a new intent window through
 * ListeningIntentPolicy or drops the old window. getActiveTicket, pruneExpiredTickets and
 * clearAfterSuccessfulUse each remove a player's ticket together with that player's window. Only
 * clearAfterSuccessfulUse records the callback time that isCooldownReady checks.
 */
package com.example.alexhorror.sign;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class ListeningTicketPolicy {
    private ListeningTicketPolicy() {
    }

    /**
     * A player with no recorded callback is always ready; otherwise readiness starts once exactly
     * cooldownMs has passed, so last 10_000, now 40_000 and cooldown 30_000 gives true.
     */
    static boolean isCooldownReady(Long lastCallbackMs, long nowMs, long cooldownMs) {
        return lastCallbackMs == null || nowMs - lastCallbackMs >= cooldownMs;
    }

    /**
     * If maxMs is not above minMs the span is 0 and minMs is returned; 5_000..15_000 with
     * nextDouble 0.5 gives 10_000.
     */
    static long computeTicketTtlMs(long minMs, long maxMs, Random random) {
        long span = Math.max(0L, maxMs - minMs);
        return minMs + (long) (random.nextDouble() * span);
    }

    static OpenResult applyOpenTicket(Map<UUID, SignController.ListeningTicket> tickets,
                                      Map<UUID, SignController.ListeningIntentWindow> windows,
                                      UUID playerId,
                                      SignController.ListeningTicket candidate,
                                      long nowMs,
                                      boolean intentEnabled,
                                      boolean voiceSource,
                                      boolean inCaveOrNight,
                                      boolean novelRelativeToRecentSigns,
                                      double thresholdUsed,
                                      Random random) {
        SignController.ListeningTicket existing = tickets.get(playerId);
        boolean shouldReplace = existing == null
                || shouldReplaceTicket(existing.expiresAtMs, existing.relevanceScore, candidate.relevanceScore, nowMs);
        SignController.ListeningIntentWindow window = null;
        // When the candidate loses, the existing ticket and window stay as they were and the
        // result carries a null window.
        if (shouldReplace) {
            tickets.put(playerId, candidate);
            if (intentEnabled) {
                // Null content is planned as an empty string.
                String content = candidate.content == null ? "" : candidate.content;
                ListeningIntentPolicy.WindowPlan plan = ListeningIntentPolicy.planWindow(content,
                        candidate.relevanceScore, voiceSource, inCaveOrNight, novelRelativeToRecentSigns,
                        thresholdUsed, nowMs, candidate.expiresAtMs, random);
                window = new SignController.ListeningIntentWindow(nowMs, plan.readyAtMs,
                        plan.band, plan.reason, plan.intentScore, plan.thresholdUsed);
                windows.put(playerId, window);
            } else {
                // With intent disabled, the window left from the replaced ticket is removed so it
                // does not stay attached to the new ticket.
                windows.remove(playerId);
            }
        }
        return new OpenResult(shouldReplace, window);
    }

    static boolean shouldReplaceTicket(long existingExpiresAtMs,
                                       double existingRelevanceScore,
                                       double candidateRelevanceScore,
                                       long nowMs) {
        // Ties favour the candidate, and an expired ticket loses even to a lower score.
        return existingExpiresAtMs < nowMs || candidateRelevanceScore >= existingRelevanceScore;
    }

    static boolean isExpired(long expiresAtMs, long nowMs) {
        return expiresAtMs < nowMs;
    }

    static SignController.ListeningTicket getActiveTicket(Map<UUID, SignController.ListeningTicket> tickets,
                                                          Map<UUID, SignController.ListeningIntentWindow> windows,
                                                          Map<UUID, UUID> pendingVoiceClipByPlayer,
                                                          UUID playerId,
                                                          long nowMs) {
        SignController.ListeningTicket ticket = tickets.get(playerId);
        if (ticket == null) {
            return null;
        }
        // Expiry is strict, so a ticket expiring exactly at nowMs is still live. An expired ticket
        // is removed here on read along with its window and pending voice clip, and the caller
        // gets null as if none existed.
        if (isExpired(ticket.expiresAtMs, nowMs)) {
            tickets.remove(playerId);
            windows.remove(playerId);
            pendingVoiceClipByPlayer.remove(playerId);
            return null;
        }
        return ticket;
    }

    static void pruneExpiredTickets(Map<UUID, SignController.ListeningTicket> tickets,
                                    Map<UUID, SignController.ListeningIntentWindow> windows,
                                    Map<UUID, UUID> pendingVoiceClipByPlayer,
                                    long nowMs) {
        Iterator<Map.Entry<UUID, SignController.ListeningTicket>> it = tickets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, SignController.ListeningTicket> entry = it.next();
            if (isExpired(entry.getValue().expiresAtMs, nowMs)) {
                UUID playerId = entry.getKey();
                it.remove();
                windows.remove(playerId);
                pendingVoiceClipByPlayer.remove(playerId);
            }
        }
    }

    static void clearAfterSuccessfulUse(Map<UUID, SignController.ListeningTicket> tickets,
                                        Map<UUID, SignController.ListeningIntentWindow> windows,
                                        Map<UUID, UUID> pendingVoiceClipByPlayer,
                                        Map<UUID, Long> lastCallbackAtMs,
                                        UUID playerId,
                                        long nowMs,
                                        boolean clearPendingVoiceClip) {
        tickets.remove(playerId);
        windows.remove(playerId);
        // Recording nowMs starts the cooldown that isCooldownReady later checks.
        lastCallbackAtMs.put(playerId, nowMs);
        if (clearPendingVoiceClip) {
            pendingVoiceClipByPlayer.remove(playerId);
        }
    }

    static void clearPendingVoiceClip(Map<UUID, UUID> pendingVoiceClipByPlayer, UUID playerId, UUID clipId) {
        // The two-argument remove clears the entry only while it still maps to clipId, so a newer
        // clip for the player is kept.
        pendingVoiceClipByPlayer.remove(playerId, clipId);
    }

    static final class OpenDecision {
        final long ttlMs;
        final boolean shouldReplace;

        OpenDecision(long ttlMs, boolean shouldReplace) {
            this.ttlMs = ttlMs;
            this.shouldReplace = shouldReplace;
        }
    }

    static final class OpenResult {
        final boolean replaced;
        final SignController.ListeningIntentWindow window;

        OpenResult(boolean replaced, SignController.ListeningIntentWindow window) {
            this.replaced = replaced;
            this.window = window;
        }
    }

    /**
     * Base 0.60, cave or night (-0.04), last callback 30s ago (+0.06) and chat 10s old (-0.05)
     * give 0.57; the result is then clamped to 0.42..0.82.
     */
    static double computeDynamicThreshold(double baseThreshold, boolean inCaveOrNight, boolean inForest, long nowMs, long lastCallbackMs,
                                          boolean voiceSource, int voiceBacklog, long chatAgeMs) {
        double threshold = baseThreshold;

        if (inCaveOrNight) {
            threshold -= 0.04;
        }
        if (inForest) {
            threshold -= 0.02;
        }

        // A lastCallbackMs of 0 or less skips the recency adjustment, and a gap from 90s up to
        // 180s changes nothing.
        if (lastCallbackMs > 0L) {
            long since = Math.max(0L, nowMs - lastCallbackMs);
            if (since < 45_000L) {
                threshold += 0.06;
            } else if (since < 90_000L) {
                threshold += 0.03;
            } else if (since >= 180_000L) {
                threshold -= 0.05;
            }
        }

        // voiceBacklog counts only for voice sources and chatAgeMs only for the others.
        if (voiceSource) {
            if (voiceBacklog >= 4) {
                threshold -= 0.04;
            } else if (voiceBacklog >= 2) {
                threshold -= 0.02;
            }
        } else {
            if (chatAgeMs <= 20_000L) {
                threshold -= 0.05;
            } else if (chatAgeMs <= 60_000L) {
                threshold -= 0.02;
            }
        }

        return Math.max(0.42, Math.min(0.82, threshold));
    }
}
