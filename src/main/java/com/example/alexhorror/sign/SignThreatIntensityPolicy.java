package com.example.alexhorror.sign;

import java.util.regex.Pattern;

/** How threatening a sign line reads, so a reply stays within what its event earned. */
final class SignThreatIntensityPolicy {
    enum ThreatLevel {
        LOW,
        MEDIUM,
        HIGH;

        /** A line at or below this ceiling is allowed. */
        boolean allows(ThreatLevel level) {
            return level.ordinal() <= ordinal();
        }
    }

    private static final Pattern HIGH = Pattern.compile(
            "\\b(die|dies|died|dead|death|kill|killed|blood|wont survive|wont wake|save you|no one is coming)\\b");
    private static final Pattern MEDIUM = Pattern.compile(
            "\\b(behind|run|turn around|watching|closer|coming|stepped|deeper|follow|followed|faster)\\b");

    private SignThreatIntensityPolicy() {
    }

    static ThreatLevel estimateLineThreat(String line) {
        String normalized = SignTextQuality.normalizeForQuality(line);
        if (HIGH.matcher(normalized).find()) {
            return ThreatLevel.HIGH;
        }
        return MEDIUM.matcher(normalized).find() ? ThreatLevel.MEDIUM : ThreatLevel.LOW;
    }
}
