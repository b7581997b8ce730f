package com.example.alexhorror.sign;

import java.util.Collection;
import java.util.Locale;

/** Cleans model output into a sign line, and tells when a line repeats one the player saw lately. */
final class SignTextQuality {
    private SignTextQuality() {
    }

    /** The first line, without a "sign:" label, quotes or a closing period; null when nothing is left. */
    static String sanitizeLlmResponse(String raw) {
        if (raw == null) {
            return null;
        }
        String line = raw.strip().lines().findFirst().orElse("").strip()
                .replaceAll("^(?i)(sign|text|answer)\\s*:\\s*", "")
                .replaceAll("^[\"'`]+|[\"'`]+$", "")
                .replaceAll("[.!]+$", "")
                .strip();
        return line.isEmpty() ? null : line;
    }

    /** Lowercase words and spaces only, apostrophes dropped. */
    static String normalizeForQuality(String text) {
        if (text == null) {
            return "";
        }
        return text.toLowerCase(Locale.ROOT).replace("'", "").replace("’", "")
                .replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim();
    }

    static boolean isResponseTooCloseToRecent(Collection<String> recent, String response) {
        if (recent == null || response == null) {
            return false;
        }
        String normalized = normalizeForQuality(response);
        for (String line : recent) {
            if (normalizeForQuality(line).equals(normalized)) {
                return true;
            }
        }
        return false;
    }
}
