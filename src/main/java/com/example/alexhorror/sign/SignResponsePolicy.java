/*
 * Chooses which kind of sign to show and the canned text to write on it, from the director's focus
 * string or a scene summary, the escalation stage and a list of fact strings about the player. The
 * scene-based overloads reduce a SceneSummary to the primitive overloads, so both paths share one
 * set of thresholds. eventFallback prefers lines that exist only because a fact matched, found by
 * diffing linesFor against an empty fact list, and otherwise falls back to the whole pool. Every
 * random choice goes through the supplied Random, so a seeded Random gives repeatable picks.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexWorldContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class SignResponsePolicy {
    private SignResponsePolicy() {
    }

    /**
     * The listening path wins over every other input. Focus keywords are tested in the order
     * cave/mining, house, explore, social, so a focus containing both "house" and "social" gets
     * the house pool. A null focus becomes empty, matches no keyword and falls through to the
     * surface or catch-all pools.
     */
    static SignController.SignType chooseDirectorAwareSignType(String focus, int stage, boolean surfaceStabilized, boolean inCave,
                                                               boolean listeningPath, Random random) {
        if (listeningPath) {
            return SignController.SignType.CHAT_RESPONSE;
        }

        String normalizedFocus = focus == null ? "" : focus;
        if (normalizedFocus.contains("cave") || normalizedFocus.contains("mining")) {
            if (stage >= 2) {
                return pick(random, SignController.SignType.CAVE_WARNING, SignController.SignType.TURN_AROUND);
            }
            return pick(random, SignController.SignType.WATCHING, SignController.SignType.CAVE_WARNING);
        }
        if (normalizedFocus.contains("house")) {
            return pick(random, SignController.SignType.WATCHING, SignController.SignType.FOURTH_WALL, SignController.SignType.IDENTITY_CRISIS);
        }
        if (normalizedFocus.contains("explore")) {
            return pick(random, SignController.SignType.WATCHING, SignController.SignType.FOURTH_WALL);
        }
        if (normalizedFocus.contains("social")) {
            return pick(random, SignController.SignType.IDENTITY_CRISIS, SignController.SignType.WATCHING);
        }
        // Reached only when the focus matched no keyword: a stabilized player on the surface gets
        // four milder types, and anyone else gets the nine-type pool with FAKE_DEATH, HELP_REQUEST
        // and the item-aware types.
        if (surfaceStabilized && !inCave) {
            return pick(random, SignController.SignType.WATCHING, SignController.SignType.FOURTH_WALL, SignController.SignType.IDENTITY_CRISIS, SignController.SignType.TURN_AROUND);
        }

        return pick(random, SignController.SignType.WATCHING, SignController.SignType.FOURTH_WALL, SignController.SignType.IDENTITY_CRISIS,
                SignController.SignType.TURN_AROUND, SignController.SignType.LOOK_BEHIND_YOU, SignController.SignType.FAKE_DEATH,
                SignController.SignType.HELP_REQUEST, SignController.SignType.CRAFTING_AWARE, SignController.SignType.INVENTORY_AWARE);
    }

    static SignController.SignType chooseDirectorAwareSignType(AlexWorldContext.SceneSummary scene, int stage,
                                                               boolean surfaceStabilized, boolean listeningPath, Random random) {
        if (listeningPath) {
            return SignController.SignType.CHAT_RESPONSE;
        }
        if (scene == null) {
            // A null scene delegates with an empty focus and inCave false, so the result comes
            // from the surface or catch-all pool.
            return chooseDirectorAwareSignType("", stage, surfaceStabilized, false, false, random);
        }
        if (scene.caveLike()) {
            if (scene.depthDelta() >= 12 || scene.caveMinutes() >= 5 || scene.miningMinutes() >= 4 || stage >= 2) {
                // CAVE_WARNING is listed twice, which weights it 2 in 3 here against 1 in 2 below;
                // any one threshold is enough, e.g. depthDelta 12 at stage 0 already lands here.
                return pick(random, SignController.SignType.CAVE_WARNING, SignController.SignType.CAVE_WARNING, SignController.SignType.WATCHING);
            }
            return pick(random, SignController.SignType.CAVE_WARNING, SignController.SignType.WATCHING);
        }
        if (scene.surfaceAfterCave()) {
            // A player back on the surface after a cave always gets WATCHING, and random is not
            // consulted.
            return SignController.SignType.WATCHING;
        }
        return chooseDirectorAwareSignType(scene.directorFocus(), stage, surfaceStabilized, scene.inCave(), false, random);
    }

    /**
     * Cave tiers are tested from most to least severe, and the first threshold met wins:
     * depthDelta 15, stage 1, caveMinutes 2 misses tier one (15 < 20) and hits tier two.
     * miningMinutes counts only in tier two and deepeningReason only in tier three.
     */
    static String buildCaveWarningFallback(boolean caveLike, boolean surfaceStabilized, boolean deepeningReason,
                                           int depthDelta, int stage, long caveMinutes, long miningMinutes, Random random) {
        if (caveLike) {
            if (depthDelta >= 20 || stage >= 4 || caveMinutes >= 12) {
                return pick(random, "turn back now", "too deep", "go back up");
            }
            if (depthDelta >= 12 || stage >= 3 || caveMinutes >= 7 || miningMinutes >= 8) {
                return pick(random, "dont go deeper", "stay right there", "we are down here too");
            }
            if (stage >= 2 || caveMinutes >= 3 || deepeningReason) {
                return pick(random, "someone is down here", "we hear you mining", "dont go deeper");
            }
            return pick(random, "keep the exit close", "someone is down here", "not this cave");
        }
        if (surfaceStabilized) {
            return pick(random, "you made it out", "not for long", "we followed you up");
        }
        return pick(random, "dont go down there", "stay up here");
    }

    /**
     * The scene's surfaceAfterCave feeds the surfaceStabilized parameter; a null scene counts as
     * neither cave-like nor stabilized, giving one of the two "stay up" lines.
     */
    static String buildCaveWarningFallback(AlexWorldContext.SceneSummary scene, boolean deepeningReason, int stage, Random random) {
        if (scene == null) {
            return buildCaveWarningFallback(false, false, deepeningReason, 0, stage, 0L, 0L, random);
        }
        return buildCaveWarningFallback(scene.caveLike(), scene.surfaceAfterCave(), deepeningReason,
                scene.depthDelta(), stage, scene.caveMinutes(), scene.miningMinutes(), random);
    }

    /**
     * Returns null when the type has no pool at all; a non-empty list or array is needed before
     * nextInt, since nextInt(0) throws.
     */
    static String eventFallback(SignController.SignType type, List<String> facts, String caveWarningFallback, Random random) {
        List<String> grounded = factLinesFor(type, facts, caveWarningFallback);
        if (!grounded.isEmpty()) {
            return grounded.get(random.nextInt(grounded.size()));
        }
        String[] pool = linesFor(type, facts, caveWarningFallback);
        return pool.length == 0 ? null : pool[random.nextInt(pool.length)];
    }

    /**
     * facts must be non-null because contains is called on it directly. Each case starts from base
     * lines that ignore the facts, and withSlots appends only the conditional lines whose
     * condition held, which is what lets factLinesFor separate the two.
     */
    static String[] linesFor(SignController.SignType type, List<String> facts, String caveWarningFallback) {
        String friend = SignFactSlots.friendNearby(facts);
        String copied = SignFactSlots.fakeCopyOf(facts);
        boolean alone = facts.contains("no other players are within 100 blocks");
        boolean night = facts.contains("it is night");
        boolean sword = SignFactSlots.holdingSword(facts);
        return switch (type) {
            case WATCHING -> withSlots(new String[]{"stay right there", "we see you", "nothing yet"},
                    friend == null ? null : friend + " is watching you",
                    friend == null ? null : friend + " cant help you",
                    friend == null ? null : "count your friends",
                    night ? "we dont sleep either" : null,
                    night ? "long night" : null,
                    night ? "it wont stop watching you" : null,
                    alone ? "no one is coming" : null,
                    alone ? "just you and us" : null,
                    alone && night && !facts.contains("the player is underground") ? "dont stop walking" : null,
                    alone && facts.contains("the player is underground") ? "nobody knows youre down here" : null,
                    facts.contains("it is raining") ? "get inside" : null,
                    facts.contains("it is raining") ? "youll catch a cold out here" : null,
                    facts.contains("it is raining") ? "the rain hides footsteps" : null,
                    sword ? "put that away" : null,
                    sword ? "that wont help" : null,
                    SignFactSlots.holdingLight(facts) ? "that light wont last" : null,
                    SignFactSlots.inForest(facts) ? "the trees are alive" : null);
            // When a copy name is found the pool is made only of fact lines, so every one of them
            // survives the diff in factLinesFor.
            case IDENTITY_CRISIS -> copied != null
                    ? new String[]{copied + " is real", "that was not " + copied}
                    : withSlots(new String[]{"we are here too"},
                    alone ? "no one else is here" : null,
                    friend == null ? null : friend + " is watching you");
            case FOURTH_WALL -> new String[]{"i placed these signs", "signs arent a mod"};
            case TURN_AROUND -> new String[]{"dont turn around", "someone just stepped behind you"};
            case LOOK_BEHIND_YOU -> new String[]{"look behind you", "someone was breathing nearby"};
            case FAKE_DEATH -> facts.contains("the player died and came back less than 10 minutes ago")
                    ? new String[]{"you died :(", "welcome back", "one day you wont wake up again"}
                    : new String[]{"dont die here"};
            case HELP_REQUEST -> new String[]{"help me", "help us"};
            case LOCATION_AWARE -> new String[]{"i know this place", "we know this place"};
            // The supplied cave fallback goes first in the base; with null only "dont go deeper"
            // remains, and the underground fact adds one line.
            case CAVE_WARNING -> withSlots(caveWarningFallback == null
                            ? new String[]{"dont go deeper"}
                            : new String[]{caveWarningFallback, "dont go deeper", "turn back now"},
                    facts.contains("the player is underground") ? "thats far enough" : null);
            case CRAFTING_AWARE -> new String[]{"youll need more", "not enough"};
            case INVENTORY_AWARE -> withSlots(new String[]{"nothing yet"},
                    SignFactSlots.found(facts, "diamonds", "diamond ore") ? "we saw you find those diamonds" : null,
                    SignFactSlots.carries(facts, "iron ingots") ? "your iron" : null,
                    SignFactSlots.found(facts, "iron ingots", "iron ore") ? "we saw you find that iron" : null,
                    SignFactSlots.carries(facts, "emeralds") ? "your emeralds" : null);
            // Types without a case here, such as CHAT_RESPONSE, get an empty pool.
            default -> new String[0];
        };
    }

    /**
     * Fact-grounded lines are those produced with the real facts minus every line the same type
     * produces with an empty list; removeAll drops all equal copies. Example: WATCHING with only
     * "it is night" yields three base lines plus three night lines, and the diff keeps the three
     * night lines.
     */
    static List<String> factLinesFor(SignController.SignType type, List<String> facts, String caveWarningFallback) {
        List<String> lines = new ArrayList<>(List.of(linesFor(type, facts, caveWarningFallback)));
        lines.removeAll(List.of(linesFor(type, List.of(), caveWarningFallback)));
        return lines;
    }

    static boolean hasContext(SignController.SignType type, List<String> facts) {
        // CAVE_WARNING always counts as having context, even though its fact diff may be empty;
        // passing null for the cave text is harmless because that text would be removed by the
        // diff anyway.
        return type == SignController.SignType.CAVE_WARNING || !factLinesFor(type, facts, null).isEmpty();
    }

    /**
     * Base lines keep their order and come first; null slots are skipped, so a false condition
     * adds nothing.
     */
    private static String[] withSlots(String[] base, String... slotted) {
        List<String> lines = new ArrayList<>(List.of(base));
        for (String line : slotted) {
            if (line != null) {
                lines.add(line);
            }
        }
        return lines.toArray(String[]::new);
    }

    /**
     * Needs at least one type; listing a type twice doubles its chance.
     */
    private static SignController.SignType pick(Random random, SignController.SignType... types) {
        return types[random.nextInt(types.length)];
    }

    private static String pick(Random random, String... options) {
        return options[random.nextInt(options.length)];
    }
}
