package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.AlexWorldContext;
import com.example.alexhorror.config.DiscLootConfig;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Alex's signs: what a sign is, and the entry points the mod's events use to leave a fixed line behind or ahead of a
 * player. Those keep to {@link SignAreaLimit}; signs an event needs to finish (payoff signs) are never blocked by it.
 */
public final class SignController {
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
        final String source;
        final String content;
        final double relevanceScore;
        final long createdAtMs;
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
        final long readyAtMs;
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
    private static final SignPlacement.SpawnObserver NO_REPLY = (player, signEvent) -> {
    };
    private static final SignPlacement.DebugLogger LOG =
            (format, args) -> AlexHorrorMod.LOGGER.info("[SignController] " + format, args);

    private SignController() {
    }

    /** A fixed line two blocks behind the player; false when none could be placed or the area had a sign lately. */
    public static boolean spawnFixedSignBehind(ServerLevel level, ServerPlayer player, String text) {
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
        if (areaLimited && !SignAreaLimit.allows(level, player.m_20182_())) {
            return false;
        }
        long dayTime = level.m_46468_();
        SignEvent signEvent = new SignEvent("fixed", dayTime / 24000L, dayTime % 24000L, false,
                SignType.FIXED_MESSAGE, text, 0x000000, null, 0x000000);
        Direction facing = player.m_6350_();
        // Ahead is "behind" a spot further on, seen from the other way: the same search, turned back at the player.
        boolean placed = distance <= 0
                ? SignPlacement.spawnBehindPlayer(level, player, signEvent, AS_WRITTEN, NO_REPLY, LOG)
                : SignPlacement.spawnBehindAt(level, player, player.m_20183_().m_5484_(facing, distance - 2),
                        facing.m_122424_(), signEvent, AS_WRITTEN, NO_REPLY, LOG);
        if (placed) {
            SignAreaLimit.record(level, player.m_20182_());
        }
        return placed;
    }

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
        if (AlexWorldContext.isMultiplayerSession(player) && !DiscLootConfig.useServerApiKeysForMultiplayer()) {
            return "";
        }
        String key = DiscLootConfig.groqApiKeyOverride();
        if (key == null || key.isBlank()) {
            key = System.getProperty(GROQ_KEY_PROPERTY);
        }
        if (key == null || key.isBlank()) {
            key = System.getenv(GROQ_KEY_ENV);
        }
        return key == null ? "" : key.trim();
    }
}
