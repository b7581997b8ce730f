/*
 * Keeps a short per-player history of recent sign texts and swaps a repeated sign line for a fresh
 * line of the same type. diversifySignText normalizes the first text line and checks it against
 * the player's history. If that line is already there, it picks a random line from the type's pool
 * that is not in the history. The chosen text is then appended, and the history is trimmed to the
 * twelve newest entries. isResponseTooCloseToRecent also reads this shared static map. Fixed
 * messages and null or blank input pass through unchanged and are not recorded.
 */
package com.example.alexhorror.sign;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

final class SignTextDiversity {
    private SignTextDiversity() {
    }

    /**
     * Each deque holds normalized texts with the oldest first, and is created on a player's first
     * diversified sign; nothing here ever removes a player's entry.
     */
    private static final Map<UUID, Deque<String>> recentSignTexts = new HashMap<>();

    static Map<UUID, Deque<String>> getRecentSignTexts() {
        return recentSignTexts;
    }

    static SignController.SignEvent diversifySignText(ServerPlayer player, SignController.SignEvent signEvent, Random random) {
        if (player == null || signEvent == null || signEvent.text1 == null || signEvent.text1.isBlank()) {
            return signEvent;
        }
        if (signEvent.type == SignController.SignType.FIXED_MESSAGE) {
            return signEvent;
        }

        UUID playerId = player.m_20148_();
        Deque<String> recent = recentSignTexts.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());
        String normalized = normalizeSignText(signEvent.text1);
        String chosen = signEvent.text1;

        // Matching uses normalized forms, so "Don't look!" repeats "don't look".
        if (recent.contains(normalized)) {
            String replacement = pickAlternativeLineForType(
                player,
                signEvent.type,
                signEvent.text1,
                recent,
                random
            );
            // When no usable replacement exists, the original text is kept and still recorded
            // below.
            if (replacement != null && !replacement.isBlank()) {
                chosen = replacement;
                normalized = normalizeSignText(chosen);
            }
        }

        // Recording happens even for an unavoidable repeat, so the deque can hold duplicates.
        recent.addLast(normalized);
        // After a thirteenth entry, the oldest is dropped, leaving twelve.
        while (recent.size() > 12) {
            recent.removeFirst();
        }

        // Only text1 ever changes, so the original event is returned untouched unless a
        // replacement was chosen.
        if (chosen.equals(signEvent.text1)) {
            return signEvent;
        }
        return new SignController.SignEvent(
            signEvent.id,
            signEvent.triggerDay,
            signEvent.timeOfDay,
            signEvent.repeatable,
            signEvent.type,
            chosen,
            signEvent.color1,
            signEvent.text2,
            signEvent.color2
        );
    }

    static boolean isResponseTooCloseToRecent(ServerPlayer player, String response) {
        if (player == null) {
            return false;
        }
        // A player with no history yet yields null from the lookup, and that null is passed on as
        // is.
        return SignTextQuality.isResponseTooCloseToRecent(recentSignTexts.get(player.m_20148_()), response);
    }

    private static String pickAlternativeLineForType(
        ServerPlayer player,
        SignController.SignType type,
        String current,
        Deque<String> recent,
        Random random
    ) {
        // Only cave warnings get a fallback line built from the player's situation.
        String caveFallback = type == SignController.SignType.CAVE_WARNING
            ? SignController.buildCaveWarningFallback(player)
            : null;
        String[] pool = SignResponsePolicy.linesFor(type, SignFacts.collect(player).lines(), caveFallback);
        if (pool.length == 0) {
            return current;
        }

        List<String> options = new ArrayList<>();
        for (String option : pool) {
            if (option == null || option.isBlank()) {
                continue;
            }
            if (!recent.contains(normalizeSignText(option))) {
                options.add(option);
            }
        }
        // Every pool line is already recent here, so the repeat stands.
        if (options.isEmpty()) {
            return current;
        }
        return options.get(random.nextInt(options.size()));
    }

    /**
     * Example: "Don't  Look!" lowercases to "don't  look!", becomes "don t  look ", collapses to
     * "don t look " and trims to "don t look".
     */
    private static String normalizeSignText(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9 ]", " ")
            .replaceAll("\\s+", " ")
            .trim();
    }
}
