/*
 * Learns per-player nicknames from chat and stores how often each token was seen for each player.
 * onChat handles each message in a fixed order: it first credits a pending reply to the speaker,
 * then an explicit self introduction, and otherwise the token that addressedToken extracts. That
 * last token is credited to the only nearby player, or to the one the speaker looks at. Every
 * credit goes through sighting, which increments a count in the server's State that nameFor later
 * reads back through adopted. PENDING_REPLY links an addressing message to the addressed player's
 * next message, and the /alex forget commands clear both stores.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.config.DiscLootConfig;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Learns names from plain chat without making people type commands.
 *
 * <p>When a short addressing message is directed at a nearby player, or that
 * player answers it shortly after, the token receives a sighting for the
 * addressed player. Once one token clearly wins for the same player,
 * {@link #nameFor} returns it instead of the username.
 *
 * <p>Only words that are commonly used to address somebody are considered.
 * General words such as “mine” or “home” are deliberately ignored.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Nicknames {
    /** Sightings a token needs before it can be adopted. */
    static final int ADOPT_AFTER = 3;
    /**
     * Candidates for an address must be within this distance of the speaker. When several players
     * are nearby, only the gaze check can pick one, and it uses the tighter GAZE_RADIUS.
     */
    private static final double NEARBY_RADIUS = 48.0;
    private static final double GAZE_RADIUS = 32.0;
    /** A candidate counts as looked at when within 20 degrees of the speaker's view direction. */
    private static final double GAZE_COS = Math.cos(Math.toRadians(20.0));
    /**
     * An addressed player's next message counts as a reply only if it is sent within 15 seconds of
     * the addressing message.
     */
    private static final long REPLY_WINDOW_MS = 15_000L;
    /**
     * Messages longer than eight words are never treated as addressing anyone.
     */
    private static final int MAX_WORDS = 8;
    private static final String SAVE_DATA_NAME = "alexhorror_nicknames";

    /**
     * A name token is 2 to 12 characters: a lowercase letter followed by letters, digits or
     * underscores. It is matched against normalized text, so case never matters.
     */
    private static final Pattern NAME_TOKEN = Pattern.compile("[a-z][a-z0-9_]{1,11}");
    /**
     * Runs on normalized text with apostrophes removed, so "my name's sam" becomes "my names sam"
     * and is caught by the "my names" branch.
     */
    private static final Pattern SELF_INTRO = Pattern.compile(
            "\\b(?:call me|my name is|my names)\\s+([a-z][a-z0-9_]{1,11})\\b");
    /**
     * A leading greeting is skipped when picking the first candidate word, e.g. "hey sam" tries
     * "sam".
     */
    private static final Set<String> GREETINGS = Set.of(
            "hey", "hi", "yo", "oi", "hello", "sup", "ok", "okay", "bro", "dude");

    /** Excluded from implicit address sightings. Online players' names are also excluded at runtime. */
    static final Set<String> STOP_WORDS = Set.of(
            "the", "a", "an", "and", "or", "but", "so", "if", "to", "of", "in", "on",
            "at", "by", "for", "with", "from", "up", "down", "out", "off", "over", "into",
            "is", "are", "was", "were", "be", "been", "am", "im", "its", "it", "this", "that",
            "these", "those", "there", "here", "where", "what", "who", "why", "how", "when",
            "which", "i", "me", "my", "you", "your", "u", "ur", "we", "us", "our", "they",
            "them", "he", "him", "she", "her", "his", "do", "does", "did", "dont", "cant",
            "wont", "not", "no", "yes", "yeah", "yep", "nah", "nope", "ok", "okay", "lol",
            "lmao", "bruh", "bro", "dude", "man", "guys", "guy", "hey", "hi", "yo", "oi",
            "hello", "sup", "thanks", "thx", "pls", "please", "sorry", "wait", "stop", "go",
            "come", "look", "see", "get", "got", "give", "take", "help", "run", "follow",
            "need", "want", "have", "has", "had", "can", "will", "would", "should", "could",
            "just", "now", "then", "too", "very", "really", "all", "any", "some", "one",
            "two", "more", "less", "back", "again", "still", "also", "only", "good", "bad",
            "nice", "cool", "wow", "omg", "wtf", "idk", "rn", "gg", "afk", "brb", "home",
            "base", "house", "cave", "mine", "nether", "end", "diamonds", "diamond", "iron",
            "gold", "wood", "stone", "food", "bed", "night", "day", "alex", "herobrine",
            "herobree", "mod", "server", "game", "everyone", "anyone", "someone", "nobody",
            "something", "thing", "stuff", "fine", "sure", "maybe", "right", "left", "behind",
            "near", "far", "fast", "slow", "dead", "die", "died", "scared", "weird", "creepy",
            "quiet", "listen", "hear", "heard", "say", "said", "tell", "told", "know", "think",
            "make", "build", "craft", "kill", "found", "find", "going", "coming", "doing",
            "wanna", "gonna", "gotta", "let", "lets", "tp", "chat", "voice", "mic", "sign",
            "signs", "brother", "bud", "buddy", "mate", "fam", "boss", "sir", "girl", "boy", "friend");

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    /** One unresolved message eligible for the addressed player to answer. */
    private record Pending(UUID speaker, String token, long atMs) {}
    /**
     * Keyed by the player expected to answer, and holds at most one pending message per player, so
     * a newer address replaces an older one. Unlike the counts in State, it is kept in memory
     * only.
     */
    private static final Map<UUID, Pending> PENDING_REPLY =
            ServerScopedState.clearedOnServerStop(new HashMap<>());

    private Nicknames() {}

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /** Adopted nickname, or the real username while no token has earned confidence. */
    public static String nameFor(MinecraftServer server, UUID playerId, String username) {
        // With learning switched off in config, every name comes back unchanged, even if counts
        // were stored earlier.
        if (server == null || playerId == null || !DiscLootConfig.nicknameLearningEnabled()) {
            return username;
        }
        Map<String, Integer> counts = state(server).counts.get(playerId);
        String adopted = adopted(counts);
        return adopted == null ? username : adopted;
    }

    /** A token is adopted only when repeated sightings give it a clear lead. */
    static String adopted(Map<String, Integer> counts) {
        if (counts == null) return null;
        String best = null;
        int bestCount = 0;
        int runnerUp = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The strict comparison means that on a tie for the top, the first entry stays best
            // and the tied one becomes the runner-up. For example, {a=3, b=3} then fails the
            // doubling test below.
            if (entry.getValue() > bestCount) {
                runnerUp = bestCount;
                best = entry.getKey();
                bestCount = entry.getValue();
            } else if (entry.getValue() > runnerUp) {
                runnerUp = entry.getValue();
            }
        }
        // The winner needs at least ADOPT_AFTER sightings and at least twice the runner-up's
        // count. {sam=4, sammy=2} gives sam (4 >= 3 and 4 >= 4), while {sam=4, max=3} gives null
        // because 4 < 6.
        return bestCount >= ADOPT_AFTER && bestCount >= runnerUp * 2 ? best : null;
    }

    /**
     * The token addressed by a short command-style message: an optional simple
     * greeting followed by a possible name, or a single trailing name such as
     * “follow &lt;name&gt;”.
     */
    static String addressedToken(String message) {
        // normalize collapses whitespace and strips the ends, so splitting on one space yields
        // clean words. An empty message gives a single empty word, which is rejected below.
        String[] words = normalize(message).split(" ");
        if (words.length == 0 || words.length > MAX_WORDS || words[0].isEmpty()) return null;

        // A lone greeting such as "hey" is not skipped, and it then fails the stop-word check.
        int index = GREETINGS.contains(words[0]) && words.length > 1 ? 1 : 0;

        // Tries the first word after any greeting, then the last word. "follow sam" fails on
        // "follow", a stop word, and returns "sam". For a one-word message both candidates are the
        // same word.
        for (String candidate : new String[] { words[index], words[words.length - 1] }) {
            if (NAME_TOKEN.matcher(candidate).matches() && !STOP_WORDS.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /** Explicit self preference, e.g. “call me &lt;name&gt;”. */
    static String selfIntroduction(String message) {
        Matcher matcher = SELF_INTRO.matcher(normalize(message));
        if (!matcher.find()) return null;
        String token = matcher.group(1);
        // A stop word after the phrase, as in "call me back", yields no introduction.
        return STOP_WORDS.contains(token) ? null : token;
    }

    private static String normalize(String message) {
        // Apostrophes are removed before other punctuation turns into spaces, so "don't" becomes
        // "dont" and hits the stop list instead of splitting in two. A null message becomes the
        // empty string.
        return (message == null ? "" : message).toLowerCase(Locale.ROOT)
                .replace("'", "")
                .replaceAll("[^a-z0-9_ ]", " ")
                .replaceAll("\\s+", " ")
                .strip();
    }

    // ------------------------------------------------------------------
    // Chat observer
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer speaker = event.getPlayer();
        MinecraftServer server = speaker.m_20194_();
        if (server == null || !DiscLootConfig.nicknameLearningEnabled()) return;
        long now = System.currentTimeMillis();
        String message = event.getRawText();

        // The speaker's pending entry is removed whatever follows, so only their first message
        // after being addressed can count as a reply.
        Pending pending = PENDING_REPLY.remove(speaker.m_20148_());
        // A reply credits the addressing token to the player answering, who is the one that was
        // addressed.
        if (pending != null && now - pending.atMs() <= REPLY_WINDOW_MS
                && !pending.speaker().equals(speaker.m_20148_())) {
            sighting(server, speaker, pending.token(), "reply");
        }

        String self = selfIntroduction(message);
        if (self != null) {
            sighting(server, speaker, self, "self_introduction");
            // The early return stops a self introduction from also being counted as an address to
            // someone else.
            return;
        }

        String addressed = addressedToken(message);
        // Tokens equal to any online player's username are ignored, so addressing someone by their
        // real name teaches nothing.
        if (addressed == null || isSomeonesUsername(server, addressed)) return;
        List<ServerPlayer> candidates = new ArrayList<>();
        // Candidates are other players that fail the m_5833_ check, share the speaker's m_9236_
        // value and lie within NEARBY_RADIUS by m_20270_.
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            if (other != speaker && !other.m_5833_() && other.m_9236_() == speaker.m_9236_()
                    && other.m_20270_(speaker) <= NEARBY_RADIUS) {
                candidates.add(other);
            }
        }
        if (candidates.isEmpty()) return;

        ServerPlayer lookedAt = lookedAt(speaker, candidates);
        // With exactly one candidate, that player is credited without a gaze check. With several,
        // only a gaze match is credited, and nobody is credited otherwise.
        if (candidates.size() == 1) {
            sighting(server, candidates.get(0), addressed, "duo");
        } else if (lookedAt != null) {
            // Several players nearby: only the one the speaker looks at is credited.
            sighting(server, lookedAt, addressed, "gaze");
        }
        // Exactly the credited player is left awaiting a reply, so an answer within the window
        // adds a second sighting of the token for them.
        for (ServerPlayer player : candidates) {
            if (candidates.size() == 1 || player == lookedAt) {
                PENDING_REPLY.put(player.m_20148_(),
                        new Pending(speaker.m_20148_(), addressed, now));
            }
        }
    }

    /** The candidate closest to the speaker's line of sight within the gaze cone, if any. */
    private static ServerPlayer lookedAt(ServerPlayer speaker, List<ServerPlayer> candidates) {
        Vec3 eye = speaker.m_146892_();
        Vec3 look = speaker.m_20154_();
        ServerPlayer best = null;
        // Starting at GAZE_COS means only candidates within 20 degrees pass. Among those the
        // highest cosine, i.e. the smallest angle, wins, and an equal cosine later in the list
        // replaces the earlier one.
        double bestCos = GAZE_COS;
        for (ServerPlayer candidate : candidates) {
            Vec3 toward = candidate.m_146892_().m_82546_(eye);
            // Players farther than GAZE_RADIUS from the speaker's eye are never picked, even when
            // they are within NEARBY_RADIUS.
            if (toward.m_82553_() > GAZE_RADIUS) continue;
            double cos = toward.m_82541_().m_82526_(look);
            if (cos < bestCos) continue;
            bestCos = cos;
            best = candidate;
        }
        return best;
    }

    private static boolean isSomeonesUsername(MinecraftServer server, String token) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // The comparison ignores case because tokens are lowercase while usernames may not be.
            if (player.m_36316_().getName().equalsIgnoreCase(token)) return true;
        }
        return false;
    }

    /** Records one sighting and reports adoption transitions. */
    private static void sighting(MinecraftServer server, ServerPlayer target, String token, String source) {
        // A token equal to the target's own username is never counted.
        if (target.m_36316_().getName().equalsIgnoreCase(token)) return;
        State state = state(server);
        Map<String, Integer> counts = state.counts.computeIfAbsent(
                target.m_20148_(), ignored -> new HashMap<>());
        // adopted is evaluated before and after the increment, so the adoption line is logged only
        // when the winning token changes to a non-null one.
        String before = adopted(counts);
        counts.merge(token, 1, Integer::sum);
        // m_77762_ is called after each change to counts, both here and in the forget commands.
        state.m_77762_();
        String after = adopted(counts);
        AlexHorrorMod.LOGGER.info("[AlexNickname] target={} token={} source={} count={} adopted={}",
                target.m_36316_().getName(), token, source, counts.get(token), after);
        if (after != null && !after.equals(before)) {
            AlexHorrorMod.LOGGER.info("[AlexNickname] adopted '{}' for {}",
                    after, target.m_36316_().getName());
        }
    }

    // ------------------------------------------------------------------
    // Commands
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // /alex forget clears only the caller's entries. /alex forget all clears everyone's and
        // needs level 2 through m_6761_.
        event.getDispatcher().register(Commands.m_82127_("alex")
                .then(Commands.m_82127_("forget")
                        // Clearing every player's nicknames requires operator permission.
                        .then(Commands.m_82127_("all")
                                .requires(source -> source.m_6761_(2))
                                .executes(ctx -> forgetAll(ctx.getSource())))
                        .executes(ctx -> forgetSelf(ctx.getSource()))));
    }

    private static int forgetSelf(CommandSourceStack source) throws CommandSyntaxException {
        // m_81375_ can throw CommandSyntaxException, which propagates out of the command.
        ServerPlayer player = source.m_81375_();
        State state = state(source.m_81377_());
        state.counts.remove(player.m_20148_());
        state.m_77762_();
        PENDING_REPLY.remove(player.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Alex forgot what your friends call you."), false);
        return 1;
    }

    private static int forgetAll(CommandSourceStack source) {
        State state = state(source.m_81377_());
        state.counts.clear();
        state.m_77762_();
        PENDING_REPLY.clear();
        source.m_288197_(() -> Component.m_237113_("Alex forgot every learned nickname."), true);
        return 1;
    }

    private static State state(MinecraftServer server) {
        // Fetches the State stored under SAVE_DATA_NAME from m_129783_'s data storage, loading it
        // with State::load or creating an empty one with State::new.
        return server.m_129783_().m_8895_().m_164861_(
                State::load, State::new, SAVE_DATA_NAME);
    }

    /** Persisted sightings: playerId -> nickname token -> count. */
    private static final class State extends SavedData {
        /**
         * Maps each player UUID to that player's token counts. sighting mutates the inner maps in
         * place.
         */
        private final Map<UUID, Map<String, Integer>> counts = new HashMap<>();

        private static State load(CompoundTag tag) {
            State state = new State();
            // Each top-level key is a player UUID string holding a compound of token to int count.
            // A key that is not a UUID makes UUID.fromString throw.
            for (String key : tag.m_128431_()) {
                CompoundTag entry = tag.m_128469_(key);
                Map<String, Integer> tokens = new HashMap<>();
                for (String token : entry.m_128431_()) tokens.put(token, entry.m_128451_(token));
                state.counts.put(UUID.fromString(key), tokens);
            }
            return state;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Writes the layout that load reads: one compound per player id, with one int entry
            // per token.
            counts.forEach((id, tokens) -> {
                CompoundTag entry = new CompoundTag();
                tokens.forEach(entry::m_128405_);
                tag.m_128365_(id.toString(), entry);
            });
            return tag;
        }
    }
}
