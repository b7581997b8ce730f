/*
 * Picks a canned chat reply to what a player said. pick normalizes the text and finds the first
 * entry of TOPICS whose pattern matches. It then builds that topic's candidate lines from the
 * given fact strings, drops lines that SignTextQuality judges too close to recent ones, and
 * chooses one at random. fallback separately returns one of a few generic lines, with a 25%
 * chance.
 */
package com.example.alexhorror.sign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Pattern;

final class QuickReplies {

    /**
     * question is matched with find on normalized text, and lines turns the fact strings into
     * candidate replies.
     */
    private record Topic(Pattern question, Function<List<String>, List<String>> lines) {}

    /**
     * Order matters because pick uses only the first matching topic. "who are you" reaches the
     * second entry before the broader who-is-there pattern, and "hello alex" hits the alex entry
     * before the plain greeting one.
     */
    private static final List<Topic> TOPICS = List.of(
            new Topic(question("(is|its) (this|it|that) (a|an|just a) mod|is this real|are (these|the) signs? (a )?mod"),
                    facts -> List.of("no its not a mod", "signs arent a mod", "i placed these signs")),
            new Topic(question("who (are|r) (you|u)"),
                    facts -> List.of("we live here", "you know")),
            new Topic(question("who(s| is| are)? (there|that|you|here)|who placed (this|these|that)"),
                    facts -> List.of("dont turn around", "someone just stepped behind you", "stay right there")),
            new Topic(question("where (are|r) (you|u)|where (is|are) (she|they)"),
                    facts -> facts.contains("alex is standing right behind the player")
                            ? List.of("right behind you", "closer than before")
                            : List.of("closer than before")),
            new Topic(question("how many (of (you|u)|are (you|u)|are there)"), facts -> List.of("more than you")),
            new Topic(question("(is )?any( ?one|body) (else )?(here|there|around)|am i alone|is someone (here|there)"),
                    facts -> {
                        List<String> lines = new ArrayList<>();
                        // Offer an explicit no when no other player is close,
                        // then name a nearby friend if the facts have one.
                        if (facts.contains("no other players are within 100 blocks")) {
                            lines.add("no");
                            lines.add("no one else is here");
                        }
                        String friend = SignFactSlots.friendNearby(facts);
                        if (friend != null) lines.add("just " + friend);
                        lines.add("we are");
                        return lines;
                    }),
            new Topic(question("what do (you|u) want|what (are|r) (you|u) after"), facts -> {
                List<String> lines = new ArrayList<>();
                // Each carried item adds a line before the fixed "nothing yet", so the list is
                // never empty before filtering.
                if (SignFactSlots.carries(facts, "iron ingots")) lines.add("your iron");
                if (SignFactSlots.carries(facts, "diamonds")) lines.add("your diamonds");
                lines.add("nothing yet");
                return lines;
            }),
            new Topic(question("(alex )?(are|r) (you|u) (here|there|real)|alex\\??$|hello alex|alex hello"),
                    facts -> List.of("yes", "stay right there", "i placed these signs")),
            new Topic(question("leave me alone|go away|stop (it|following me)"),
                    facts -> List.of("no", "not yet")),
            new Topic(question("help|please|save me"),
                    facts -> List.of("no one is coming", "no one will save you", "no one heard you but us",
                            "no one heard you but him")),
            new Topic(question("(ill|i will|im gonna|imma|i am going to|gonna) (kill|hurt|end|destroy) (you|u)|kill (you|u)"),
                    facts -> List.of("try", "you cant")),
            new Topic(question("stupid|idiot|dumb|ugly|loser|noob|trash|shut up|(fuck|screw) (you|u|off)|creep|freak"),
                    facts -> List.of("that wont help", "say it again")),
            new Topic(question("hi|hello|hey|hii+|yo"), facts -> List.of("hi", "we heard you")),
            new Topic(question("what (was|is) that( noise| sound)?|did (you|u|anyone) hear that"),
                    facts -> List.of("someone was breathing nearby", "dont turn around", "that was us")));

    private static final double FALLBACK_CHANCE = 0.25;
    private static final List<String> FALLBACK = List.of("keep talking", "we heard you", "he heard you");

    private QuickReplies() {}

    static String fallback(Collection<String> recent, Random random) {
        // Returns null three times out of four: nextDouble is uniform in [0, 1), so only draws
        // below 0.25 go on.
        if (random.nextDouble() >= FALLBACK_CHANCE) return null;
        List<String> options = new ArrayList<>(FALLBACK);
        options.removeIf(line -> SignTextQuality.isResponseTooCloseToRecent(recent, line));
        return options.isEmpty() ? null : options.get(random.nextInt(options.size()));
    }

    static String pick(String said, List<String> facts, Collection<String> recent, Random random) {
        if (said == null || said.isBlank()) return null;
        // Straight and curly apostrophes are removed and question marks are kept, so a pattern
        // such as alex\??$ can see a trailing "?". Any other punctuation becomes a space.
        String normalized = said.toLowerCase(Locale.ROOT).replace("'", "").replace("’", "")
                .replaceAll("[^a-z0-9 ?]", " ").replaceAll("\\s+", " ").strip();

        for (Topic topic : TOPICS) {
            if (!topic.question().matcher(normalized).find()) continue;
            List<String> options = new ArrayList<>(topic.lines().apply(facts));
            options.removeIf(line -> SignTextQuality.isResponseTooCloseToRecent(recent, line));
            // If every line of the matched topic is filtered out, null is returned without trying
            // later topics.
            return options.isEmpty() ? null : options.get(random.nextInt(options.size()));
        }
        return null;
    }

    private static Pattern question(String regex) {
        // Grouping the alternation makes the boundaries apply to every branch, so "hi" matches "hi
        // there" but not "this".
        return Pattern.compile("(^|\\b)(" + regex + ")(\\b|$)");
    }
}
