/*
 * Gives the model its voice for a sign and checks what comes back. pick chooses a weighted
 * Approach per player while avoiding that player's last two picks. userPrompt lists the facts, the
 * approach's instruction and what the player said. guard cleans the model's reply and rejects it
 * when it breaks the rules that can be checked in code. The recent-approach map, keyed by player
 * UUID, is the only state, and guard needs the same facts list that went into the prompt to judge
 * grounding.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.ServerScopedState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

final class SignVoice {
    /**
     * The rules here are only requests to the model; guard re-checks a subset of them in code,
     * such as banned words, dashes, ellipses, invented places and numbers, and real/fake talk.
     */
    static final String SYSTEM_PROMPT = """
        You write the text of one Minecraft sign that Alex leaves for a player.
        Alex has been around this player's world. Her signs are plain notes. The fear comes from what she knows, never from how she phrases it.

        How the signs sound:
        - 1 to 6 words. One word is fine ("no").
        - lowercase, apostrophes optional (dont, didnt, im), no period at the end. a question mark is fine.
        - correct grammar. casual, never broken.
        - never write the name Alex. "i" is fine but not every time.
        - not conversational: no chatting, no narrating what the player just did or typed back to them.
        - never explain, never describe your own mystery.
        - never just report a fact back (you have 3, you died recently). say what it means for them: a threat, a warning or a jab.
        - a one or two word sign must still make sense on its own.
        - after the player died you may mock them with a sad face: you died :(
        - when the player said something, the sign answers what they said. only mention a friend when their words are about that friend.
        - follow the APPROACH given with the facts. it decides the angle of this one sign.

        Truth rule: only mention things listed under TRUE FACTS. Do not assume doors, rooms, storage, items, places or people that are not listed. If you mention another player, use exactly the name given in the facts. Only question whether someone is real or fake when the facts mention a fake copy.

        Banned: the world acting like a person (the cave noticed you), abstract words (dark, shadows, silence, echoes, void), gamer words (logged off, online, server), mirrored lines, riddles, "not X but Y", em dashes, ellipses.

        Examples of the voice:
        plain answer: player said "what do you want" -> your iron
        plain answer: player said "what do you want" -> nothing yet
        mocking: player said "this mod isnt even scary" -> not yet
        we/they: player said "hello?" -> we heard you
        someone: player said "what was that noise" -> someone was breathing nearby
        warning: player said "whos there" -> dont turn around
        one word: player said "anyone else here" -> no
        identity doubt: facts say a fake copy of jake appeared, player said "jake?" -> that was not jake
        warning: player said nothing, they mined diamonds -> greed will destroy you
        mocking: player said nothing, they died recently -> you died :(

        Reply with only the sign text.""";

    /**
     * Counted over WORD tokens only, so punctuation and emoticons such as :( add nothing; this cap
     * is looser than the prompt's six words.
     */
    private static final int MAX_WORDS = 10;

    /** The angle a sign takes, with its pick weight and the instruction given to the model. */
    enum Approach {
        /**
         * The weights sum to 100, so with identity allowed and nothing recent each weight is that
         * approach's chance in percent; excluded approaches raise the odds of the rest in
         * proportion.
         */
        PLAIN(30, "plain answer: say plainly what this means for them, like you are not hiding anything."),
        MOCKING(12, "mocking: turn their words back on them, lightly cruel, using a true fact."),
        PLURAL(14, "we/they: speak as more than one of you (we, they), as if others are here too."),
        SOMEONE(8, "someone: point at a presence near them without saying who."),
        WARNING(16, "warning: a short instruction or warning."),
        ONE_WORD(12, "one word: answer in one or two words."),
        IDENTITY(8, "identity doubt: make them doubt who someone really is, using only the identity facts.");

        final int weight;
        final String instruction;

        Approach(int weight, String instruction) {
            this.weight = weight;
            this.instruction = instruction;
        }
    }

    /**
     * At most this many approaches are kept per player, and every one of them is excluded from the
     * next pick.
     */
    private static final int RECENT_APPROACHES = 2;

    /**
     * Matched against text that is already lowercased, so capitals need not be listed; hyphens,
     * question marks and other symbols split words or drop out, while a word like don't stays one
     * token.
     */
    private static final Pattern WORD = Pattern.compile("[a-z0-9']+");

    /**
     * Words that are always rejected: abstract mystery vocabulary and
     * the anthropomorphic/gamer words that make Alex sound like the world or a UI.
     */
    private static final Set<String> BANNED_WORDS = Set.of(
        "alex", "dark", "darkness", "shadow", "shadows", "silence", "echo", "echoes",
        "void", "abyss", "logged", "online", "offline", "server", "minecraft", "chatgpt", "ai"
    );

    /** Place and room words that are only acceptable when a TRUE FACT mentions them. */
    private static final Set<String> GROUNDED_ONLY_WORDS = Set.of(
        "door", "doors", "basement", "storage", "room", "attic", "hallway", "bedroom",
        "kitchen", "window", "windows", "chest", "chests", "bed", "stairs"
    );

    /** Per player: the last couple of approaches, so signs keep changing angle. */
    private static final Map<UUID, Deque<Approach>> RECENT = ServerScopedState.clearedOnServerStop(new HashMap<>());

    private SignVoice() {
    }

    /** Picks a weighted approach, never repeating the last two. */
    static Approach pick(UUID playerId, boolean identityEligible, Random random) {
        Deque<Approach> recent = RECENT.computeIfAbsent(playerId, id -> new ArrayDeque<>());

        List<Approach> pool = new ArrayList<>();
        int total = 0;
        for (Approach approach : Approach.values()) {
            if (approach == Approach.IDENTITY && !identityEligible) {
                continue;
            }
            if (recent.contains(approach)) {
                continue;
            }
            pool.add(approach);
            total += approach.weight;
        }

        // The pool is never empty: at most two approaches are recent and one more can be identity,
        // which leaves at least four of seven. Example: recent PLAIN and WARNING without identity
        // leave MOCKING 12, PLURAL 14, SOMEONE 8 and ONE_WORD 12, a total of 46. A roll of 20
        // drops to 8 after MOCKING and to -6 after PLURAL, so PLURAL is chosen.
        int roll = random.nextInt(total);
        // Because roll is below total, the loop always breaks; this default only gives chosen a
        // starting value.
        Approach chosen = pool.get(pool.size() - 1);
        for (Approach approach : pool) {
            roll -= approach.weight;
            if (roll < 0) {
                chosen = approach;
                break;
            }
        }

        // Adding and then trimming keeps the deque at the two most recent picks, oldest first.
        recent.addLast(chosen);
        while (recent.size() > RECENT_APPROACHES) {
            recent.removeFirst();
        }
        return chosen;
    }

    /**
     * Facts appear as dash bullets, in the given order, under TRUE FACTS, the heading the system
     * prompt's truth rule refers to. A null or blank playerSaid switches to the leave-a-sign
     * instruction instead of quoting the player.
     */
    static String userPrompt(List<String> facts, String playerSaid, Approach approach) {
        StringBuilder prompt = new StringBuilder("TRUE FACTS:\n");
        for (String fact : facts) {
            prompt.append("- ").append(fact).append('\n');
        }
        prompt.append("APPROACH: ").append(approach.instruction).append('\n');
        if (playerSaid != null && !playerSaid.isBlank()) {
            prompt.append("The player just said: \"").append(playerSaid.trim()).append("\"\n");
        } else {
            prompt.append("The player said nothing. Leave a sign for them now, based only on the facts.\n");
        }
        return prompt.append("Write the sign.").toString();
    }

    /** The output contract. A null line means the text was rejected; reason says why. */
    record Guarded(String line, String reason) {
        boolean accepted() {
            return line != null;
        }
    }

    static Guarded guard(String raw, List<String> facts) {
        if (raw == null || raw.isBlank()) {
            return new Guarded(null, "blank");
        }

        // Only the first line of the stripped reply is kept and lowercased; then a leading sign:,
        // text: or answer: label and any surrounding quotes or backticks are removed.
        String line = raw.strip().lines().findFirst().orElse("").strip().toLowerCase(Locale.ROOT);
        line = line.replaceAll("^(sign|text|answer)\\s*:\\s*", "");
        line = line.replaceAll("^[\"'`]+|[\"'`]+$", "").strip();

        // The ellipsis check comes before trailing periods are stripped; otherwise a reply like
        // wait... would be cut to wait and pass.
        if (line.contains("—") || line.contains("...") || line.contains("…")) {
            return new Guarded(null, "dash_or_ellipsis");
        }
        line = line.replaceAll("[.!]+$", "").strip();
        if (line.isEmpty()) {
            return new Guarded(null, "blank");
        }

        List<String> words = WORD.matcher(line).results().map(MatchResult::group).toList();
        if (words.isEmpty() || words.size() > MAX_WORDS) {
            return new Guarded(null, "length");
        }

        // Grounded-only words and all-digit numbers must appear as whole words in the joined,
        // lowercased facts, so door is not grounded by doors and 3 is not grounded by 13. Words
        // are checked in order, and the first failure is returned.
        String factText = String.join(" ", facts).toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (BANNED_WORDS.contains(word)) {
                return new Guarded(null, "banned:" + word);
            }
            if (GROUNDED_ONLY_WORDS.contains(word) && !factText.matches("(?s).*\\b" + word + "\\b.*")) {
                return new Guarded(null, "invented:" + word);
            }
            if (word.chars().allMatch(Character::isDigit)
                    && !factText.matches("(?s).*\\b" + word + "\\b.*")) {
                return new Guarded(null, "invented_number:" + word);
            }
        }

        // Real/fake talk is only allowed when the facts mention a fake copy.
        if ((words.contains("real") || words.contains("fake")) && !factText.contains("fake copy")) {
            return new Guarded(null, "identity_without_facts");
        }

        // The accepted line is the cleaned, lowercased text rather than the raw reply, and it
        // keeps inner punctuation such as a question mark.
        return new Guarded(line, "accepted");
    }
}
