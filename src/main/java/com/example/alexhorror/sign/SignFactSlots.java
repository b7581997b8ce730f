/*
 * Pulls values back out of fact sentences: each method scans the whole list and either returns the
 * first capture group of a regex or tells whether any sentence has a given prefix, substring or
 * exact form, so every answer depends on the exact wording of the sentences.
 */
package com.example.alexhorror.sign;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the slots sign lines fill in back out of {@link SignFacts}' sentences. */
final class SignFactSlots {
    /**
     * Anchored at both ends, so the capture keeps everything between "friend " and " is nearby",
     * spaces included.
     */
    private static final Pattern FRIEND = Pattern.compile("^the player's friend (.+) is nearby$");
    /**
     * Anchored only at the start and captures one run of non-space characters, so any words after
     * the name are ignored.
     */
    private static final Pattern FAKE_COPY = Pattern.compile("^a fake copy of (\\S+)");
    private static final String HOLDING = "the player is holding a ";

    private SignFactSlots() {
    }

    static String friendNearby(List<String> facts) {
        return first(facts, FRIEND);
    }

    static String fakeCopyOf(List<String> facts) {
        return first(facts, FAKE_COPY);
    }

    static boolean holdingSword(List<String> facts) {
        return holding(facts, "sword");
    }

    static boolean holdingLight(List<String> facts) {
        return holding(facts, "torch") || holding(facts, "lantern");
    }

    static boolean inForest(List<String> facts) {
        return facts.stream().anyMatch(fact -> fact.startsWith("the player is outside") && fact.contains("forest"));
    }

    static boolean carries(List<String> facts, String noun) {
        return facts.stream().anyMatch(fact -> fact.matches("the player has \\d+ " + Pattern.quote(noun)));
    }

    /** Carries it, and mined the ore themselves. */
    static boolean found(List<String> facts, String carried, String mined) {
        return carries(facts, carried) && facts.contains("the player mined " + mined + " themselves");
    }

    private static boolean holding(List<String> facts, String item) {
        // A substring test after the prefix, so "the player is holding a diamond sword" counts as
        // holding a sword.
        return facts.stream().anyMatch(fact -> fact.startsWith(HOLDING) && fact.contains(item));
    }

    private static String first(List<String> facts, Pattern pattern) {
        for (String fact : facts) {
            Matcher matcher = pattern.matcher(fact);
            // Returns on the first matching fact in list order; null when none matches.
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }
}
