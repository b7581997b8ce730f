/*
 * Turns players' chat into sign replies from Alex and schedules her unprompted signs, on top of
 * the SignPlacement search and SignAreaLimit bookkeeping shared with the fixed-line entry points.
 * Chat events feed per-player ConversationTurnBuffers; each server tick drains finished turns into
 * listen(), which scores them and may open a listening ticket with an intent window. The same tick
 * then weighs, for every online player, a ready reply against a due ambient sign and acts on the
 * higher-priority one. Replies go to Groq when a key exists, and the callback hops back through
 * server.execute before it touches per-player state or places a sign.
 */
package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.AlexWorldContext;
import com.example.alexhorror.EventDirector;
import com.example.alexhorror.ServerScopedState;
import com.example.alexhorror.TheOneWhoStayedController;
import com.example.alexhorror.config.DiscLootConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Alex's signs: what a sign is, and the entry points the mod's events use to leave a fixed line behind or ahead of a
 * player. Those keep to {@link SignAreaLimit}; signs an event needs to finish (payoff signs) are never blocked by it.
 *
 * <p>It also runs Alex's two sign events. SIGN_LISTENING: a chat line becomes a turn once the player is quiet; a turn
 * relevant enough opens a listening ticket, and when its intent window is ready Alex answers with a sign behind the
 * player, from Groq or her built-in lines. SIGN_AMBIENT: at the pace of minutes_between_signs she leaves a sign behind a
 * player on her own, never inside another sign's area limit.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SignController {
    /**
     * Kinds a sign can be; fixed lines use FIXED_MESSAGE, while replies and ambient signs take
     * whatever SignResponsePolicy chooses.
     */
    public enum SignType {
        FIXED_MESSAGE,
        CHAT_RESPONSE,
        CAVE_WARNING,
        TURN_AROUND,
        WATCHING,
        FOURTH_WALL,
        IDENTITY_CRISIS,
        LOOK_BEHIND_YOU,
        FAKE_DEATH,
        HELP_REQUEST,
        CRAFTING_AWARE,
        INVENTORY_AWARE,
        LOCATION_AWARE
    }

    /** One sign: its text (text2 continues text1) and when it was meant to appear. */
    static final class SignEvent {
        final String id;
        final long triggerDay;
        final long timeOfDay;
        final boolean repeatable;
        final SignType type;
        final String text1;
        /**
         * Every sign built in this class uses 0x000000 for both colours and leaves text2 null.
         */
        final int color1;
        final String text2;
        final int color2;

        SignEvent(String id, long triggerDay, long timeOfDay, boolean repeatable, SignType type,
                  String text1, int color1, String text2, int color2) {
            this.id = id;
            this.triggerDay = triggerDay;
            this.timeOfDay = timeOfDay;
            this.repeatable = repeatable;
            this.type = type;
            this.text1 = text1;
            this.color1 = color1;
            this.text2 = text2;
            this.color2 = color2;
        }
    }

    /** A player's line Alex may answer, until it expires. */
    static final class ListeningTicket {
        /**
         * Lower-cased name of the turn's source, such as "chat" or "voice".
         */
        final String source;
        final String content;
        /**
         * The relevance() score that cleared the threshold, shown again by /chatinfo.
         */
        final double relevanceScore;
        final long createdAtMs;
        /**
         * Absolute expiry on the tick clock of nowMs, 20 to 45 s after createdAtMs.
         */
        final long expiresAtMs;

        ListeningTicket(String source, String content, double relevanceScore, long createdAtMs, long expiresAtMs) {
            this.source = source;
            this.content = content;
            this.relevanceScore = relevanceScore;
            this.createdAtMs = createdAtMs;
            this.expiresAtMs = expiresAtMs;
        }
    }

    /** When Alex is ready to answer an open ticket, and why. */
    static final class ListeningIntentWindow {
        final long createdAtMs;
        /**
         * Tick-clock time from which readyReply may answer; until then the ticket just waits.
         */
        final long readyAtMs;
        /**
         * readyReply treats only "immediate" specially, for telemetry and for the reply's
         * immediate flag; any other band counts as delayed.
         */
        final String band;
        final String reason;
        final Double intentScore;
        final Double thresholdUsed;

        ListeningIntentWindow(long createdAtMs, long readyAtMs, String band, String reason,
                              Double intentScore, Double thresholdUsed) {
            this.createdAtMs = createdAtMs;
            this.readyAtMs = readyAtMs;
            this.band = band;
            this.reason = reason;
            this.intentScore = intentScore;
            this.thresholdUsed = thresholdUsed;
        }
    }

    // A fixed line is placed as written; chat replies are the listening pipeline's.
    private static final SignPlacement.Finalizer AS_WRITTEN = (player, signEvent) -> signEvent;
    /**
     * Fixed and ambient signs report nothing on placement, unlike REPLIED.
     */
    private static final SignPlacement.SpawnObserver NO_REPLY = (player, signEvent) -> {
    };
    /**
     * Hands SignPlacement's format and arguments to the mod logger at info level with a class
     * prefix.
     */
    private static final SignPlacement.DebugLogger LOG =
            (format, args) -> AlexHorrorMod.LOGGER.info("[SignController] " + format, args);

    private SignController() {
    }

    /** A fixed line two blocks behind the player; false when none could be placed or the area had a sign lately. */
    public static boolean spawnFixedSignBehind(ServerLevel level, ServerPlayer player, String text) {
        // A distance of 0 selects the behind-the-player search in spawnFixed.
        return spawnFixed(level, player, text, 0, true);
    }

    /** A fixed line {@code distance} blocks ahead of the player, facing them. */
    static boolean spawnFixedSignAhead(ServerLevel level, ServerPlayer player, String text, int distance) {
        return spawnFixed(level, player, text, distance, true);
    }

    /** A sign an event needs to finish, ahead of the player; never blocked by the area limit. */
    public static boolean spawnEventPayoffSignAhead(ServerLevel level, ServerPlayer player, String text, int distance) {
        return spawnFixed(level, player, text, distance, false);
    }

    private static boolean spawnFixed(ServerLevel level, ServerPlayer player, String text, int distance, boolean areaLimited) {
        // Checked before anything is built, so a limited call in a recently signed area does no
        // placement search at all.
        if (areaLimited && !SignAreaLimit.allows(level, player.m_20182_())) {
            return false;
        }
        // Fixed signs are not repeatable and all share the id "fixed".
        SignEvent signEvent = signEvent(level, "fixed", false, SignType.FIXED_MESSAGE, text);
        Direction facing = player.m_6350_();
        // Ahead is "behind" a spot further on, seen from the other way: the same search, turned back at the player.
        boolean placed = distance <= 0
                ? SignPlacement.spawnBehindPlayer(level, player, signEvent, AS_WRITTEN, NO_REPLY, LOG)
                : SignPlacement.spawnBehindAt(level, player, player.m_20183_().m_5484_(facing, distance - 2),
                        facing.m_122424_(), signEvent, AS_WRITTEN, NO_REPLY, LOG);
        // Only a placed sign counts, recorded at the same player position that allows() checks;
        // payoff signs are recorded too, so they still block later limited signs nearby.
        if (placed) {
            SignAreaLimit.record(level, player.m_20182_());
        }
        return placed;
    }

    /** A sign of this type and text, dated now. */
    private static SignEvent signEvent(ServerLevel level, String id, boolean repeatable, SignType type, String text) {
        // Splits the level's day time into a day number and a tick within the day at 24000 ticks
        // per day: a day time of 50000 gives day 2, tick 2000.
        long dayTime = level.m_46468_();
        return new SignEvent(id, dayTime / 24000L, dayTime % 24000L, repeatable, type, text, 0x000000, null, 0x000000);
    }

    /**
     * The key lookup falls back to this JVM system property, then to this environment variable.
     */
    private static final String GROQ_KEY_PROPERTY = "alexhorror.groq.apiKey";
    private static final String GROQ_KEY_ENV = "ALEX_GROQ_API_KEY";

    /** Whether Groq can answer for this player: {@link #groqApiKey} gives a key. */
    public static boolean hasLlmApiKeyConfigured(ServerPlayer player) {
        return !groqApiKey(player).isEmpty();
    }

    /**
     * The Groq key used for this player: the config's groq_api_key, else the JVM property, else the environment
     * variable. In multiplayer they are the host's keys, used for everyone only while use_server_api_keys_for_multiplayer
     * is on. Empty when there is none.
     */
    static String groqApiKey(ServerPlayer player) {
        // In a multiplayer session the host's keys are withheld unless the config allows sharing
        // them, so every player there gets an empty key and Alex's built-in lines.
        if (AlexWorldContext.isMultiplayerSession(player) && !DiscLootConfig.useServerApiKeysForMultiplayer()) {
            return "";
        }
        String key = DiscLootConfig.groqApiKeyOverride();
        // A blank value at any step counts as missing, so an empty config entry falls through to
        // the property and then to the environment.
        if (key == null || key.isBlank()) {
            key = System.getProperty(GROQ_KEY_PROPERTY);
        }
        if (key == null || key.isBlank()) {
            key = System.getenv(GROQ_KEY_ENV);
        }
        // Trimmed so whitespace around a pasted key is not sent; an absent key comes back as an
        // empty string, never null, which callers test with isEmpty().
        return key == null ? "" : key.trim();
    }

    // ---------------------------------------------------------------- listening and ambient signs

    private static final long CHAT_QUIET_MS = 1500L;
    /**
     * The quiet and maximum-accumulation spans handed to each player's ConversationTurnBuffer.
     */
    private static final long CHAT_MAX_ACCUMULATION_MS = 8000L;
    /**
     * A new ticket lives a random span between these bounds, as ListeningTicketPolicy picks it.
     */
    private static final long TICKET_MIN_TTL_MS = 20_000L;
    private static final long TICKET_MAX_TTL_MS = 45_000L;
    /**
     * Starting point of the dynamic threshold that relevance() must reach.
     */
    private static final double BASE_THRESHOLD = 0.6;
    /**
     * Minimum gap between two answers to one player; the last callback time also feeds the
     * threshold.
     */
    private static final long CALLBACK_COOLDOWN_MS = 30_000L;
    /**
     * /chatinfo summarises outcomes from the last 10 minutes.
     */
    private static final long OUTCOME_WINDOW_MS = 600_000L;
    /**
     * How long a player reference stays valid in a reply's brief, measured on the wall clock
     * rather than the tick clock.
     */
    private static final long NAME_REFERENCE_MS = 60_000L;
    /**
     * Players this close in the same level may be mentioned in a reply but not named.
     */
    private static final double MENTION_RADIUS = 24.0;
    private static final int REPLY_MAX_TOKENS = 24;
    /**
     * Ambient due checks run every 20 ticks, once a second at 50 ms per tick.
     */
    private static final int AMBIENT_CHECK_TICKS = 20;

    /**
     * The word patterns are case-sensitive and matched against normalized text; the word
     * boundaries keep "alex" from matching inside a longer word such as "alexander".
     */
    private static final Pattern ADDRESSED = Pattern.compile("\\b(alex|herobree|whos there|who is there|anyone|anybody|someone)\\b");
    /**
     * Anchored at the start, so only a line that opens with one of these words counts as a
     * question here.
     */
    private static final Pattern QUESTION = Pattern.compile("^(who|what|where|why|how|are|is|do|did|can|will)\\b");
    private static final Pattern SECOND_PERSON = Pattern.compile("\\b(you|u|your|signs?)\\b");
    private static final Pattern CALL_OUT = Pattern.compile("\\b(hi|hello|hey|help|please)\\b");

    /**
     * One shared Random for ticket lengths, intent windows, line picks and sign types.
     */
    private static final Random RANDOM = new Random();
    /**
     * Per-player state keyed by UUID: BUFFERS gathers chat fragments, TURNS holds the turn waiting
     * on its ticket, and TICKETS and WINDOWS hold the open ticket and its timing.
     */
    private static final Map<UUID, ConversationTurnBuffer> BUFFERS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, FinalizedConversationTurn> TURNS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, ListeningTicket> TICKETS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, ListeningIntentWindow> WINDOWS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, UUID> PENDING_VOICE_CLIPS = ServerScopedState.clearedOnServerStop(new HashMap<>());
    /**
     * LAST_CALLBACK drives the cooldown and threshold, IN_FLIGHT marks a Groq call awaiting its
     * callback, OUTCOMES feeds the /chatinfo stats, and AMBIENT_DUE holds each player's next
     * ambient tick.
     */
    private static final Map<UUID, Long> LAST_CALLBACK = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Set<UUID> IN_FLIGHT = ServerScopedState.clearedOnServerStop(new HashSet<>());
    private static final Map<UUID, Deque<SignTelemetry.Outcome>> OUTCOMES = ServerScopedState.clearedOnServerStop(new HashMap<>());
    private static final Map<UUID, Long> AMBIENT_DUE = ServerScopedState.clearedOnServerStop(new HashMap<>());

    /**
     * Reply and ambient signs go through SignTextDiversity before placement, while fixed lines
     * keep AS_WRITTEN.
     */
    private static final SignPlacement.Finalizer DIVERSIFIED =
            (player, signEvent) -> SignTextDiversity.diversifySignText(player, signEvent, RANDOM);
    // Alex's answer is itself something the player saw her do; the next reply may build on it.
    private static final SignPlacement.SpawnObserver REPLIED = (player, signEvent) -> AlexEventObservationService.record(player,
            new ObservedAlexEventContext("theotheralex:direct_reply", "placed", ObservedAlexEventContext.Observability.DIRECT_MESSAGE, null),
            System.currentTimeMillis());

    /** The cave-warning line for where the player is now, as the director sees their scene. */
    static String buildCaveWarningFallback(ServerPlayer player) {
        AlexWorldContext.SceneSummary scene = AlexWorldContext.sceneSummary(player);
        return SignResponsePolicy.buildCaveWarningFallback(scene, scene.miningMinutes() > 0, EventDirector.stage(player), RANDOM);
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String raw = event.getRawText();
        // Chat is dropped when listening is off, when the text carries a malformed transcript
        // marker, when it normalizes to nothing, or when TheOneWhoStayedController claims it, so
        // such lines never start a turn.
        if (!EventDirector.isEventEnabled("SIGN_LISTENING") || raw == null
                || ConversationTurnBuffer.containsMalformedTranscriptMarker(raw)
                || SignTextQuality.normalizeForQuality(raw).isEmpty()
                || TheOneWhoStayedController.isAddressedToCopy(player, raw, true)) {
            return;
        }
        // Fragments are stamped with the tick clock, the same clock drainReady and the tickets
        // use.
        buffer(player.m_20148_()).addFragment(player.m_20148_(), raw, null, 1.0, nowMs(player.m_20194_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so it runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        long nowMs = nowMs(server);
        for (ConversationTurnBuffer buffer : BUFFERS.values()) {
            // A finished turn whose speaker is no longer online is dropped.
            for (FinalizedConversationTurn turn : buffer.drainReady(nowMs)) {
                ServerPlayer speaker = server.m_6846_().m_11259_(turn.speakerId());
                if (speaker != null) {
                    listen(speaker, turn, nowMs);
                }
            }
        }
        // Pruning runs after this tick's new tickets open and before any readiness check.
        ListeningTicketPolicy.pruneExpiredTickets(TICKETS, WINDOWS, PENDING_VOICE_CLIPS, nowMs);
        // Every player gets the ambient check on the same tick, once per AMBIENT_CHECK_TICKS.
        boolean ambientCheck = server.m_129921_() % AMBIENT_CHECK_TICKS == 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Both helpers already consume state when they return a candidate, the turn being
            // removed and the ambient pace restarted, so whichever loses chooseHighestPriority is
            // not retried.
            List<SignCandidate> candidates = new ArrayList<>();
            SignCandidate reply = readyReply(player, nowMs);
            if (reply != null) {
                candidates.add(reply);
            }
            SignCandidate ambient = ambientCheck ? dueAmbient(player, server.m_129921_()) : null;
            if (ambient != null) {
                candidates.add(ambient);
            }
            SignCandidate.chooseHighestPriority(candidates).ifPresent(chosen -> {
                // The lane decides the action: a listening candidate goes through answer() and may
                // wait on Groq, while any other is placed at once.
                if (chosen.lane() == SignLane.LISTENING) {
                    answer(player, chosen, nowMs);
                } else {
                    placeAmbient(player, chosen);
                }
            });
        }
    }

    /** Scores a finished turn; one relevant enough opens (or replaces) the player's listening ticket. */
    static void listen(ServerPlayer player, FinalizedConversationTurn turn, long nowMs) {
        UUID id = player.m_20148_();
        Long last = LAST_CALLBACK.get(id);
        // The caveOrNight flag feeds both the threshold and the ticket's intent window.
        boolean caveOrNight = !player.m_9236_().m_45527_(player.m_20183_()) || !player.m_9236_().m_46461_();
        List<String> facts = SignFacts.collect(player).lines();
        // The threshold also weighs whether the player is in a forest, when Alex last answered (0
        // if never), and how long ago the turn's last fragment came.
        double threshold = ListeningTicketPolicy.computeDynamicThreshold(BASE_THRESHOLD, caveOrNight,
                SignFactSlots.inForest(facts), nowMs, last == null ? 0L : last, false, 0, nowMs - turn.lastFragmentAtMs());
        double relevance = relevance(player, turn.combinedText());
        AlexHorrorMod.LOGGER.info("[SignController] heard player={} said='{}' relevance={} threshold={}",
                player.m_6302_(), turn.combinedText(), String.format(Locale.ROOT, "%.2f", relevance),
                String.format(Locale.ROOT, "%.2f", threshold));
        // Below the threshold the turn is only logged, with no ticket or state change: "alex?"
        // scores 0.35 + 0.3 + 0.15 = 0.8, above an unadjusted 0.6, while "nice" scores 0.35 and is
        // dropped.
        if (relevance < threshold) {
            return;
        }
        long ttl = ListeningTicketPolicy.computeTicketTtlMs(TICKET_MIN_TTL_MS, TICKET_MAX_TTL_MS, RANDOM);
        ListeningTicket ticket = new ListeningTicket(turn.source().name().toLowerCase(Locale.ROOT), turn.combinedText(),
                relevance, nowMs, nowMs + ttl);
        // Novelty is judged against Alex's recent sign texts and handed to the intent window
        // planning.
        boolean novel = !SignTextDiversity.isResponseTooCloseToRecent(player, turn.combinedText());
        ListeningTicketPolicy.OpenResult opened = ListeningTicketPolicy.applyOpenTicket(TICKETS, WINDOWS, id, ticket, nowMs,
                true, turn.source() == FinalizedConversationTurn.Source.VOICE, caveOrNight, novel, threshold, RANDOM);
        // The turn is stored only when the open replaced the player's ticket, keeping TURNS paired
        // with that ticket.
        if (opened.replaced) {
            TURNS.put(id, turn);
            SignTelemetry.recordIntentWindowOpened();
        }
    }

    /** How much a line sounds said to Alex: naming her or calling into the void, asking, or speaking to "you". */
    static double relevance(ServerPlayer speaker, String text) {
        // Starts at 0.35, adds 0.3 if addressed, 0.15 for a question, 0.1 for second person and
        // 0.2 for a call-out, then clamps to 0..1: "alex are you there?" gives 0.35 + 0.3 + 0.15 +
        // 0.1 = 0.9, and a line with every cue reaches 1.1 and is clamped to 1.0.
        String said = SignTextQuality.normalizeForQuality(text);
        double score = 0.35;
        boolean addressed = ADDRESSED.matcher(said).find();
        if (addressed) {
            score += 0.3;
        }
        // The question mark is read from the raw text, the opening question word from the
        // normalized text.
        if (text.contains("?") || QUESTION.matcher(said).find()) {
            score += 0.15;
        }
        if (SECOND_PERSON.matcher(said).find()) {
            score += 0.1;
        }
        if (CALL_OUT.matcher(said).find()) {
            score += 0.2;
        }
        // Naming another player without naming Alex marks the line as meant for them: "hey"
        // followed by that player's name scores 0.35 + 0.2 - 0.3 = 0.25.
        if (!addressed && namesAnotherPlayer(speaker, said)) {
            score -= 0.3;
        }
        return Math.max(0.0, Math.min(1.0, score));
    }

    /**
     * Each other online player is checked by the name Nicknames.nameFor gives for this speaker.
     */
    private static boolean namesAnotherPlayer(ServerPlayer speaker, String normalizedText) {
        for (ServerPlayer other : speaker.m_20194_().m_6846_().m_11314_()) {
            if (other != speaker && names(normalizedText, nameOf(speaker, other))) {
                return true;
            }
        }
        return false;
    }

    private static String nameOf(ServerPlayer speaker, ServerPlayer other) {
        return Nicknames.nameFor(speaker.m_20194_(), other.m_20148_(), other.m_36316_().getName());
    }

    /**
     * The name is lowercased and quoted, so its symbols match literally, and must stand as a whole
     * word; a new pattern is compiled on each call.
     */
    private static boolean names(String normalizedText, String name) {
        return Pattern.compile("\\b" + Pattern.quote(name.toLowerCase(Locale.ROOT)) + "\\b").matcher(normalizedText).find();
    }

    /** The player's answer candidate, once their ticket's intent window is ready and Alex's cooldown is over. */
    private static SignCandidate readyReply(ServerPlayer player, long nowMs) {
        UUID id = player.m_20148_();
        ListeningTicket ticket = ListeningTicketPolicy.getActiveTicket(TICKETS, WINDOWS, PENDING_VOICE_CLIPS, id, nowMs);
        ListeningIntentWindow window = WINDOWS.get(id);
        // No candidate while there is no active ticket, a Groq call is pending for the player, the
        // intent window is not ready yet, or the 30 s cooldown since the last answer is still
        // running; a ticket with no window is ready at once.
        if (ticket == null || IN_FLIGHT.contains(id) || (window != null && nowMs < window.readyAtMs)
                || !ListeningTicketPolicy.isCooldownReady(LAST_CALLBACK.get(id), nowMs, CALLBACK_COOLDOWN_MS)) {
            return null;
        }
        // A missing window counts as delayed for both the telemetry and the reply.
        boolean immediate = window != null && "immediate".equals(window.band);
        if (immediate) {
            SignTelemetry.recordIntentImmediateTrigger();
        } else {
            SignTelemetry.recordIntentDelayedTrigger();
        }
        // Taking the turn out of TURNS means it is answered at most once; clearAfterSuccessfulUse
        // runs even when no turn was stored, and then nothing is answered.
        FinalizedConversationTurn turn = TURNS.remove(id);
        ListeningTicketPolicy.clearAfterSuccessfulUse(TICKETS, WINDOWS, PENDING_VOICE_CLIPS, LAST_CALLBACK, id, nowMs, true);
        // The ticket's expiry becomes the candidate's valid-until time.
        return turn == null ? null : replyCandidate(player, turn, immediate, ticket.expiresAtMs);
    }

    /** What Alex may say back to this turn: the brief that grounds it and her built-in lines, best first. */
    static SignCandidate replyCandidate(ServerPlayer player, FinalizedConversationTurn turn, boolean immediate, long validUntilMs) {
        UUID id = player.m_20148_();
        // The most recent thing the player saw Alex do, read on the wall clock, selects the
        // response pack; the pack may be null, and every pack-derived field then falls back to
        // empty or null.
        ObservedAlexEventContext observed = AlexEventObservationService.recent(player, System.currentTimeMillis());
        ResponsePackRegistry.ResponsePackResolution resolution =
                ResponsePackRegistry.resolveDetailed(SignResponseMode.DIRECT_INVOCATION, observed);
        AlexResponsePack pack = resolution.pack();
        AlexWorldContext.SceneSummary summary = AlexWorldContext.sceneSummary(player);
        // A conversation scene is attached only when the summary shows a cave, a cave-like place
        // or mining time; otherwise it stays null.
        AlexConversationScene scene = summary.caveLike() || summary.inCave() || summary.miningMinutes() > 0
                ? new AlexConversationScene(summary.directorFocus(), summary.caveLike()) : null;
        SignGroundingBrief brief = new SignGroundingBrief(SignResponseMode.DIRECT_INVOCATION, "listening_ticket", turn,
                observed, scene, pack == null ? Set.of() : pack.allowedFacts(), pack == null ? Set.of() : pack.allowedVocabulary(),
                references(player, turn.combinedText()), Set.of(), pack == null ? null : pack.threatCeiling(), pack,
                resolution.source(), id, immediate,
                pack == null || pack.fallbackLines().isEmpty() ? "" : pack.fallbackLines().get(0), turn.turnId());
        List<String> facts = SignFacts.collect(player, brief).lines();
        Deque<String> recent = SignTextDiversity.getRecentSignTexts().get(id);
        // Ordered set: the quick reply matched to the text comes first, then a generic fallback,
        // then the pack's lines, with any repeat kept only at its first place.
        Set<String> lines = new LinkedHashSet<>();
        lines.add(QuickReplies.pick(turn.combinedText(), facts, recent, RANDOM));
        lines.add(QuickReplies.fallback(recent, RANDOM));
        if (pack != null) {
            lines.addAll(pack.fallbackLines());
        }
        // The picks may be null, and List.copyOf below rejects null elements, so null is removed
        // first.
        lines.remove(null);
        // The reply's sign type comes from the director-aware choice with its reply flag set,
        // independent of the pack.
        SignType type = SignResponsePolicy.chooseDirectorAwareSignType(summary, EventDirector.stage(player), false, true, RANDOM);
        return new SignCandidate(turn.source() == FinalizedConversationTurn.Source.VOICE ? SignOrigin.PLAYER_VOICE : SignOrigin.PLAYER_CHAT,
                "answer_player", "one_player", type, brief, observed, turn.combinedText(), List.copyOf(lines),
                "quick_replies", validUntilMs, "turn:" + turn.turnId());
    }

    /** Other players in the conversation: one the speaker named may be named back; one merely nearby only mentioned. */
    private static Set<ConversationEntityReference> references(ServerPlayer speaker, String text) {
        String said = SignTextQuality.normalizeForQuality(text);
        // A named player gets NAME, an unnamed one in the same level within MENTION_RADIUS gets
        // MENTION_ONLY, and the speaker is never included; each reference expires 60 s from now on
        // the wall clock.
        long expires = System.currentTimeMillis() + NAME_REFERENCE_MS;
        Set<ConversationEntityReference> references = new HashSet<>();
        for (ServerPlayer other : speaker.m_20194_().m_6846_().m_11314_()) {
            String name = nameOf(speaker, other);
            if (other != speaker && names(said, name)) {
                references.add(new ConversationEntityReference(name, ConversationEntityReference.AllowedUse.NAME, expires));
            } else if (other != speaker && other.m_9236_() == speaker.m_9236_() && other.m_20270_(speaker) <= MENTION_RADIUS) {
                references.add(new ConversationEntityReference(name, ConversationEntityReference.AllowedUse.MENTION_ONLY, expires));
            }
        }
        return references;
    }

    /** Answers the candidate: Groq's line when a key is set and the line holds up, else her built-in lines. */
    static void answer(ServerPlayer player, SignCandidate candidate, long nowMs) {
        UUID id = player.m_20148_();
        String key = groqApiKey(player);
        Deque<String> recent = SignTextDiversity.getRecentSignTexts().get(id);
        // With no key the built-in lines are resolved at once with reason no_key, and llmAsked is
        // false so the LLM telemetry is left alone.
        if (key.isEmpty()) {
            finish(player, candidate, SignTextResolver.fallback(candidate, recent, "no_key"), false, nowMs);
            return;
        }
        SignFacts.Facts facts = SignFacts.collect(player, candidate.groundingBrief());
        // The voice approach is picked per player, and the facts say whether identity approaches
        // are eligible.
        SignVoice.Approach approach = SignVoice.pick(id, facts.identityEligible(), RANDOM);
        MinecraftServer server = player.m_20194_();
        // Marked before the call so readyReply skips this player until the callback, which removes
        // the mark first whatever the outcome.
        IN_FLIGHT.add(id);
        complete(key, SignVoice.userPrompt(facts.lines(), candidate.contextSummary(), approach), player.m_6302_())
                .handle((raw, error) -> {
                    // handle() may run off the server thread, so all further work is moved onto
                    // it.
                    server.execute(() -> {
                        IN_FLIGHT.remove(id);
                        String llmText = null;
                        // On an error or a guard rejection llmText stays null and the resolver
                        // falls back to a built-in line; the error is passed along as well.
                        if (error == null) {
                            SignVoice.Guarded guarded = SignVoice.guard(raw, facts.lines());
                            if (guarded.accepted()) {
                                llmText = guarded.line();
                            } else {
                                SignTelemetry.recordCriticRejected();
                                AlexHorrorMod.LOGGER.info("[SignController] groq line rejected player={} raw='{}' reason={}",
                                        player.m_6302_(), raw, guarded.reason());
                            }
                        }
                        // The player is looked up again by id because they may have left during
                        // the call; if they are gone nothing is placed or recorded.
                        ServerPlayer online = server.m_6846_().m_11259_(id);
                        if (online != null) {
                            // The outcome is recorded with the nowMs from when answering began,
                            // not from when the callback ran.
                            finish(online, candidate, SignTextResolver.resolveConversationText(candidate, llmText,
                                    error, SignTextDiversity.getRecentSignTexts().get(id)), true, nowMs);
                        }
                    });
                    return null;
                });
    }

    /** Groq's sign line for this prompt: the same call as The One Who Stayed's, with Alex's sign voice. */
    static CompletableFuture<String> complete(String key, String userPrompt, String playerName) {
        // Builds the chat payload: the model's controls, a max_tokens of 24 adjusted for that
        // model, then the system prompt and the user prompt in that order.
        String model = GroqChatModelSettings.modelId();
        JsonObject payload = new JsonObject();
        GroqChatModelSettings.addModelControls(payload, model);
        payload.addProperty("max_tokens", GroqChatModelSettings.adjustedMaxTokens(REPLY_MAX_TOKENS, model));
        JsonArray messages = new JsonArray();
        messages.add(TheOneWhoStayedLlmBridge.message("system", SignVoice.SYSTEM_PROMPT));
        messages.add(TheOneWhoStayedLlmBridge.message("user", userPrompt));
        payload.add("messages", messages);
        // The future comes from TheOneWhoStayedLlmBridge; the tag and the player name are passed
        // to it with the request.
        return TheOneWhoStayedLlmBridge.complete(key, payload, "[SignController]", "player=" + playerName);
    }

    private static void finish(ServerPlayer player, SignCandidate candidate, SignTextResolver.Result result, boolean llmAsked, long nowMs) {
        // Only an accepted result is placed; the log line is written either way, including
        // placed=false.
        boolean placed = false;
        if (result.accepted()) {
            placed = placeBehind(player, candidate, result.text(), REPLIED);
        }
        // LLM telemetry is recorded only for answers that actually asked Groq.
        if (llmAsked) {
            SignTelemetry.recordLlmResult(result.fallbackUsed() || !result.accepted());
        }
        // The outcome counts as a fallback when a built-in line was used or nothing was accepted,
        // and whether an observed event lay behind the answer is stored with it.
        SignTelemetry.recordOutcome(OUTCOMES, player.m_20148_(), result.fallbackUsed() || !result.accepted(),
                candidate.observedEvent() != null, nowMs);
        AlexHorrorMod.LOGGER.info("[SignController] reply player={} said='{}' status={} reason={} text='{}' placed={}",
                player.m_6302_(), candidate.contextSummary(), result.status(), result.reason(), result.text(), placed);
    }

    /** The player's ambient sign, when it is due, SIGN_AMBIENT is on and their area has had no sign lately. */
    private static SignCandidate dueAmbient(ServerPlayer player, long tick) {
        // The first check of a player schedules their first ambient sign one pace ahead, so none
        // comes at once.
        long due = AMBIENT_DUE.computeIfAbsent(player.m_20148_(), id -> tick + ambientPaceTicks());
        // While any gate fails the due tick is left alone, so a blocked sign goes out at the first
        // check after every gate opens.
        if (tick < due || !EventDirector.isEventEnabled("SIGN_AMBIENT") || !AlexWorldContext.isSurvivalPlayer(player)
                || !player.m_9236_().m_46472_().equals(Level.f_46428_)
                || !SignAreaLimit.allows(player.m_284548_(), player.m_20182_())) {
            return null;
        }
        // The next due tick is set before the candidate is built, so a null or unused candidate
        // still waits a full pace.
        AMBIENT_DUE.put(player.m_20148_(), tick + ambientPaceTicks());
        return ambientCandidate(player);
    }

    /** An ambient sign of the type the director's scene calls for; a distrust line takes its share. */
    static SignCandidate ambientCandidate(ServerPlayer player) {
        AlexWorldContext.SceneSummary scene = AlexWorldContext.sceneSummary(player);
        SignType type = SignResponsePolicy.chooseDirectorAwareSignType(scene, EventDirector.stage(player),
                scene.surfaceAfterCave(), false, RANDOM);
        // A distrust line is used whenever DistrustSigns gives one; otherwise the event fallback
        // for the chosen type, seeded with a cave warning only for CAVE_WARNING.
        String text = DistrustSigns.take(player, RANDOM);
        String source = "distrust";
        if (text == null) {
            text = SignResponsePolicy.eventFallback(type, SignFacts.collect(player).lines(),
                    type == SignType.CAVE_WARNING ? buildCaveWarningFallback(player) : null, RANDOM);
            source = "event_fallback";
        }
        // Without text there is no candidate; otherwise its single authored line is what
        // placeAmbient places, with a valid-until of 0.
        return text == null ? null : new SignCandidate(SignOrigin.AMBIENT, "ambient_sign", "one_player", type, null, null,
                scene.directorFocus(), List.of(text), source, 0L, "ambient");
    }

    static boolean placeAmbient(ServerPlayer player, SignCandidate candidate) {
        // The first authored line is the whole sign, and ambientCandidate builds a single-line
        // list.
        boolean placed = placeBehind(player, candidate, candidate.authoredFallbackLines().get(0), NO_REPLY);
        AlexHorrorMod.LOGGER.info("[SignController] ambient player={} type={} source={} placed={}",
                player.m_6302_(), candidate.signType(), candidate.fallbackSource(), placed);
        return placed;
    }

    /** The candidate's sign with this text behind the player, kept from repeating; it counts toward the area limit. */
    private static boolean placeBehind(ServerPlayer player, SignCandidate candidate, String text, SignPlacement.SpawnObserver observer) {
        ServerLevel level = player.m_284548_();
        // Unlike fixed signs these are repeatable, use the candidate's tracking key as their id
        // and go through DIVERSIFIED; the area is recorded here but not checked, which dueAmbient
        // does beforehand.
        boolean placed = SignPlacement.spawnBehindPlayer(level, player,
                signEvent(level, candidate.trackingKey(), true, candidate.signType(), text), DIVERSIFIED, observer, LOG);
        if (placed) {
            SignAreaLimit.record(level, player.m_20182_());
        }
        return placed;
    }

    /** minutes_between_signs (at least one), slower at calmer intensities. */
    private static long ambientPaceTicks() {
        // Pace in ticks at 1200 per minute, divided by signRateScale: 3 minutes at scale 1 gives
        // 3600 ticks, at scale 2 gives 1800, and a setting of 0 or less counts as one minute.
        return (long) (Math.max(1, DiscLootConfig.minutesBetweenSigns()) * 1200L / DiscLootConfig.signRateScale());
    }

    private static ConversationTurnBuffer buffer(UUID playerId) {
        // Created lazily on the player's first chat line; clearConversation drops it.
        return BUFFERS.computeIfAbsent(playerId,
                id -> new ConversationTurnBuffer(FinalizedConversationTurn.Source.CHAT, CHAT_QUIET_MS, CHAT_MAX_ACCUMULATION_MS));
    }

    /** Listening time runs with the server's ticks. */
    static long nowMs(MinecraftServer server) {
        // At 50 ms per tick, tick 200 is 10000 ms; ticket, window and cooldown times use this
        // clock, while references and observations use the wall clock.
        return server.m_129921_() * 50L;
    }

    /** Forgets what the player was saying and any ticket it opened. */
    static void clearConversation(ServerPlayer player) {
        // Leaves the cooldown, any Groq call in flight, the outcome history and ambient pacing
        // untouched, so an in-flight answer still places its sign when it returns.
        UUID id = player.m_20148_();
        BUFFERS.remove(id);
        TURNS.remove(id);
        TICKETS.remove(id);
        WINDOWS.remove(id);
        PENDING_VOICE_CLIPS.remove(id);
    }

    /** The listening state and sign telemetry for the player, as {@link SignListeningDebugView} lines. */
    static List<String> listeningInfo(ServerPlayer player) {
        UUID id = player.m_20148_();
        long nowMs = nowMs(player.m_20194_());
        Long last = LAST_CALLBACK.get(id);
        // Remaining cooldown in ms, zero once it has passed or when Alex has never answered.
        long cooldown = last == null ? 0L : Math.max(0L, last + CALLBACK_COOLDOWN_MS - nowMs);
        // At most one Groq call per player is tracked, so the backlog is 0 or 1.
        int backlog = IN_FLIGHT.contains(id) ? 1 : 0;
        String intent = SignTelemetry.formatIntentStatus(EventDirector.isEventEnabled("SIGN_LISTENING"));
        String llm = SignTelemetry.formatLlmStatus(hasLlmApiKeyConfigured(player) ? "configured" : "no_key");
        ListeningTicket ticket = ListeningTicketPolicy.getActiveTicket(TICKETS, WINDOWS, PENDING_VOICE_CLIPS, id, nowMs);
        ListeningIntentWindow window = WINDOWS.get(id);
        // Times are shown relative to now: the ticket's age, its time left, and the time until the
        // window is ready, clamped at zero.
        String ticketLine = ticket == null ? SignListeningDebugView.noTicket(backlog, cooldown, intent, llm)
                : SignListeningDebugView.activeTicket(ticket.source, ticket.relevanceScore, nowMs - ticket.createdAtMs,
                ticket.expiresAtMs - nowMs, window == null ? "none" : window.band, window == null ? "none" : window.reason,
                window == null ? null : window.intentScore, window == null ? null : window.thresholdUsed,
                window == null ? 0L : Math.max(0L, window.readyAtMs - nowMs), backlog, cooldown, intent, llm);
        SignTelemetry.OutcomeStats stats = SignTelemetry.getRecentStats(OUTCOMES, id, OUTCOME_WINDOW_MS, nowMs);
        ConversationTurnBuffer buffer = BUFFERS.get(id);
        // Three lines: the ticket line, the outcome count and fallback ratio over the last 10
        // minutes, and the chat buffer summary.
        return List.of(ticketLine,
                "outcomes=" + stats.total + ", fallbackRatio=" + String.format(Locale.ROOT, "%.2f", stats.fallbackRatio()),
                buffer == null ? "chat_pending=0" : buffer.debugSummary(nowMs));
    }
}
