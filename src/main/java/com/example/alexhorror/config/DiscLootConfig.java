/*
 * Builds one Forge config spec with sections for chest disc loot, API key overrides, the burning
 * base event, horror intensity, sign spacing, disabled events, the creator showcase, standalone
 * spotting and nickname learning. Each value is reached through a static getter that cleans up raw
 * input. The static initializer defines every value on a single builder, one pushed section at a
 * time, and builds SPEC last. The getters read from that spec, so they depend on Forge having
 * loaded it. Getters trim, change case, drop blank entries or fall back to fixed strings, and
 * onConfigLoading runs a one-time showcase switch-on guarded by a marker file.
 */
package com.example.alexhorror.config;

import com.example.alexhorror.AlexHorrorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public class DiscLootConfig {

    // Marker file in the config folder recording that the one-time "creator showcase" switch-on
    // has already run, so a later opt-out is not overridden again.
    private static final String SHOWCASE_MIGRATION_MARKER = "alexhorror-creator-showcase-1.2.0.marker";

    /**
     * Built at the end of the static block, after every value below has been defined on the same
     * builder; each value handle reads its current setting from the config file loaded for this
     * spec.
     */
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.DoubleValue CHANCE;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> WHITELIST_NAMESPACES;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> WHITELIST_LOOT_TABLES;

    private static final ForgeConfigSpec.ConfigValue<String> GROQ_API_KEY_OVERRIDE;
    private static final ForgeConfigSpec.ConfigValue<String> ASSEMBLY_AI_API_KEY_OVERRIDE;
    private static final ForgeConfigSpec.BooleanValue USE_SERVER_API_KEYS_FOR_MULTIPLAYER;

    private static final ForgeConfigSpec.BooleanValue BURNING_BASE_EVENT_ENABLED;
    private static final ForgeConfigSpec.BooleanValue BURNING_BASE_ONCE_PER_WORLD;

    private static final ForgeConfigSpec.ConfigValue<String> HORROR_INTENSITY;

    private static final ForgeConfigSpec.IntValue MINUTES_BETWEEN_SIGNS;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISABLED_EVENTS;
    private static final ForgeConfigSpec.BooleanValue CREATOR_SHOWCASE_ENABLED;
    private static final ForgeConfigSpec.BooleanValue STANDALONE_ALEX_SPOTTING_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NICKNAME_LEARNING_ENABLED;
    private static final ForgeConfigSpec.ConfigValue<String> STANDALONE_ALEX_SPOTTING_RARITY;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Every push opens a TOML table and must be closed by pop before the next section starts,
        // or later keys would nest inside it; three sections reuse the key name enabled, which
        // only works because each lives in its own table.
        b.push("disc_chest_loot");

        ENABLED = b.comment("Enable adding the music disc to chest loot")
                .define("enabled", true);

        // The spec keeps the value within 0 to 1; the default 0.025 means about one eligible chest
        // in forty, and chance() narrows it to float.
        CHANCE = b.comment("How often to add the disc (0=never, 1=always)")
                .defineInRange("chance", 0.025D, 0.0D, 1.0D);

        // Empty lists are allowed and the validator only checks that each element is a String, so
        // malformed names pass here and are filtered by the getter.
        WHITELIST_NAMESPACES = b.comment("Which mods' chests can get the disc")
                .defineListAllowEmpty(List.of("whitelist_namespaces"),
        () -> List.of("minecraft"),
                o -> o instanceof String);

        WHITELIST_LOOT_TABLES = b.comment("Specific chests where the disc can appear")
                .defineListAllowEmpty(List.of("whitelist_loot_tables"),
        () -> List.of(
                "minecraft:chests/abandoned_mineshaft",
                "minecraft:chests/buried_treasure",
                "minecraft:chests/desert_pyramid",
                "minecraft:chests/igloo_chest",
                "minecraft:chests/jungle_temple",
                "minecraft:chests/nether_bridge",
                "minecraft:chests/pillager_outpost",
                "minecraft:chests/shipwreck_supply",
                "minecraft:chests/simple_dungeon",
                "minecraft:chests/stronghold_corridor",
                "minecraft:chests/stronghold_crossing",
                "minecraft:chests/underwater_ruin_big",
                "minecraft:chests/underwater_ruin_small",
                "minecraft:chests/village/village_cartographer",
                "minecraft:chests/village/village_tannery"),
                o -> o instanceof String);

        b.pop();

        b.push("api_keys");

        // The stored default is an empty string; normalizedOptionalValue reports it, or any
        // whitespace-only key, as null to callers.
        GROQ_API_KEY_OVERRIDE = b.comment("Optional Groq API key for persistent LLM sign responses. Leave blank to disable Groq unless a temporary key, JVM property, or environment variable is provided.")
                .define("groq_api_key", "");

        ASSEMBLY_AI_API_KEY_OVERRIDE = b.comment("Optional AssemblyAI API key for persistent voice transcription. Leave blank to disable AssemblyAI unless a runtime key is provided.")
                .define("assembly_ai_api_key", "");

        USE_SERVER_API_KEYS_FOR_MULTIPLAYER = b.comment("""
                If true, the server or LAN host uses the keys above for everyone who joins.
                This is the simple setup most servers want: friends do not need to set up their own Groq or AssemblyAI keys.
                If false in multiplayer, the host keys are not shared with everyone. Players without a server-side runtime key just get the built-in sign lines and no AssemblyAI transcription.""")
                .define("use_server_api_keys_for_multiplayer", true);

        b.pop();

        b.push("burning_base_event");

        BURNING_BASE_EVENT_ENABLED = b.comment("Enable the burning base event.")
                .define("enabled", true);

        BURNING_BASE_ONCE_PER_WORLD = b.comment("If true, event can happen once per world. If false, it can happen repeatedly.")
                .define("once_per_world", true);

        b.pop();

        b.push("horror_intensity");

        // No validator is attached, so any text is stored; horrorIntensity normalizes it and
        // signRateScale maps names it does not know to 0.5.
        HORROR_INTENSITY = b
                .comment(
                        """
                        Controls how aggressive and frequent Alex's events are.
                        CALM    — slower buildup, longer silences, good for long multiplayer sessions.
                        NORMAL  — the default balanced experience.
                        INTENSE — ~30% faster escalation, narrative gates require only 1 hint.
                        NIGHTMARE — ~70% faster escalation, compressed for short sessions or YouTubers.""")
                .define("preset", "NIGHTMARE");

        b.pop();

        b.push("signs");

        // Allowed range is 0 to 1440, where 24 * 60 is one day in minutes.
        MINUTES_BETWEEN_SIGNS = b
                .comment(
                        """
                        Shortest time, in minutes, between two of Alex's signs in the same area (about 64 blocks).
                        Shared by everyone nearby, so friends playing together do not each get their own signs on top of each other.
                        Higher means fewer signs. 0 removes the limit.
                        Replies when a player talks to Alex, and signs an event needs to finish, are never blocked.""")
                .defineInRange("minutes_between_signs", 10, 0, 24 * 60);

        b.pop();

        b.push("events");
        // A mutable list, so one line per event can be appended after the fixed header; the empty
        // string becomes a blank comment line between them.
        List<String> disabledComment = new ArrayList<>(List.of(
                "Events listed here never happen. Everything else in the mod keeps working.",
                "Example: disabled_events = [\"NECK_SNAP\", \"SKY_TELEPORT\"]",
                "Test commands can still start a disabled event, so you can check what it is.",
                "",
                "Event names and what they do:"));
        // Reading EventDescriptions.ALL initializes that class first, so the map is full here; its
        // insertion order gives lines such as "NECK_SNAP - Your head is suddenly twisted...".
        EventDescriptions.ALL.forEach((e, d) -> disabledComment.add(e + " - " + d));
        DISABLED_EVENTS = b
                .comment(disabledComment.toArray(String[]::new))
                .defineListAllowEmpty(List.of("disabled_events"), List::of, o -> o instanceof String);
        b.pop();

        b.push("creator_showcase");
        CREATOR_SHOWCASE_ENABLED = b
                .comment(
                        """
                        Prefer scheduled event families the player has not experienced yet when they are otherwise eligible.
                        This never bypasses event safety, world-context, cooldown, or narrative requirements.
                        On by default since 1.2.0 (switched on once for existing configs too); set to false to turn it off.""")
                .define("enabled", true);
        b.pop();

        b.push("standalone_alex_spotting");
        STANDALONE_ALEX_SPOTTING_ENABLED = b
                .comment("Enable standalone Alex spotting controller.")
                .define("enabled", true);
        // The validator trims and lowercases before comparing, so " Rare " is accepted as rare.
        STANDALONE_ALEX_SPOTTING_RARITY = b
                .comment(
                        "Standalone Alex spotting rarity preset.",
                        "Valid values: common, uncommon, rare")
                .define(
                        "rarity",
                        "uncommon",
                        o -> o instanceof String s
                                && (s.trim().toLowerCase(Locale.ROOT).equals("common")
                                    || s.trim().toLowerCase(Locale.ROOT).equals("uncommon")
                                    || s.trim().toLowerCase(Locale.ROOT).equals("rare")));
        b.pop();

        b.push("nicknames");
        NICKNAME_LEARNING_ENABLED = b
                .comment("Let Alex learn what players call each other in chat (after three consistent sightings) and use it on signs.", "Learned names are saved with the world. Players can run /alex forget to wipe theirs.")
                .define("learn_from_chat", true);
        b.pop();

        SPEC = b.build();
    }

    private DiscLootConfig() {}

    public static boolean enabled() {
        return ENABLED.get();
    }

    public static float chance() {
        return CHANCE.get().floatValue();
    }

    /**
     * Null or blank entries are skipped and the rest lowercased with the root locale, so matching
     * does not depend on the system language; duplicates collapse into one set entry.
     */
    public static Set<String> whitelistNamespaces() {
        Set<String> out = new HashSet<>();
        for (String raw : WHITELIST_NAMESPACES.get()) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            out.add(raw.toLowerCase(Locale.ROOT));
        }
        return out;
    }

    public static Set<ResourceLocation> whitelistLootTables() {
        return parseResourceLocationSet(WHITELIST_LOOT_TABLES.get());
    }

    public static String groqApiKeyOverride() {
        return normalizedOptionalValue(GROQ_API_KEY_OVERRIDE.get());
    }

    public static String assemblyAiApiKeyOverride() {
        return normalizedOptionalValue(ASSEMBLY_AI_API_KEY_OVERRIDE.get());
    }

    /**
     * Null arguments are stored as empty strings, which the getters then return as null; SPEC.save
     * writes both keys back to the config file straight away.
     */
    public static void setApiKeys(String groqKey, String assemblyAiKey) {
        GROQ_API_KEY_OVERRIDE.set(groqKey == null ? "" : groqKey);
        ASSEMBLY_AI_API_KEY_OVERRIDE.set(assemblyAiKey == null ? "" : assemblyAiKey);
        SPEC.save();
    }

    public static boolean useServerApiKeysForMultiplayer() {
        return USE_SERVER_API_KEYS_FOR_MULTIPLAYER.get();
    }

    public static boolean burningBaseEventEnabled() {
        return BURNING_BASE_EVENT_ENABLED.get();
    }

    public static boolean burningBaseOncePerWorld() {
        return BURNING_BASE_ONCE_PER_WORLD.get();
    }

    /**
     * Builds a fresh set on each call; entries are skipped when blank or when
     * ResourceLocation.m_135820_ returns null for them, so one bad entry is dropped instead of
     * emptying the whole whitelist.
     */
    private static Set<ResourceLocation> parseResourceLocationSet(List<? extends String> values) {
        Set<ResourceLocation> out = new HashSet<>();
        for (String raw : values) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            ResourceLocation rl = ResourceLocation.m_135820_(raw);
            if (rl != null) {
                out.add(rl);
            }
        }
        return out;
    }

    /**
     * Returns null for null or whitespace-only input and the trimmed text otherwise: "  abc "
     * becomes "abc", "   " becomes null.
     */
    private static String normalizedOptionalValue(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static String horrorIntensity() {
        // Blank text falls back to NORMAL; anything else is trimmed and uppercased, so " intense"
        // becomes INTENSE.
        String raw = HORROR_INTENSITY.get();
        return raw == null || raw.isBlank() ? "NORMAL" : raw.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Trims and uppercases each entry, so " neck_snap" becomes NECK_SNAP, the same form as the
     * keys of EventDescriptions.ALL.
     */
    public static Set<String> disabledEvents() {
        Set<String> out = new HashSet<>();
        for (String raw : DISABLED_EVENTS.get()) {
            if (raw == null || raw.isBlank()) continue;
            out.add(raw.trim().toUpperCase(Locale.ROOT));
        }
        return out;
    }

    /** Shared sign cooldown in minutes; 0 means no limit. */
    public static int minutesBetweenSigns() {
        return MINUTES_BETWEEN_SIGNS.get();
    }

    /** Sign rate multiplier for the current horror intensity preset. */
    public static double signRateScale() {
        // Example: preset "calm" becomes CALM and gives 0.35; a blank preset read as NORMAL, or an
        // unknown one such as FOO, falls to 0.5.
        return switch (horrorIntensity()) {
            case "CALM" -> 0.35;
            case "INTENSE" -> 0.75;
            case "NIGHTMARE" -> 1.0;
            default -> 0.5;
        };
    }

    public static void onConfigLoading(ModConfigEvent.Loading event) {
        // The loading event can arrive for other configs of the mod, so only the one built from
        // SPEC is handled.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        Path marker = FMLPaths.CONFIGDIR.get().resolve(SHOWCASE_MIGRATION_MARKER);
        // Once the marker exists the switch-on never repeats, so a player who later sets enabled
        // to false keeps that choice.
        if (Files.exists(marker)) {
            return;
        }
        // The file is only rewritten when the value was false; a true value is left as it is.
        if (!CREATOR_SHOWCASE_ENABLED.get()) {
            CREATOR_SHOWCASE_ENABLED.set(true);
            CREATOR_SHOWCASE_ENABLED.save();
            AlexHorrorMod.LOGGER.info("[Config] Creator Showcase switched on for 1.2.0");
        }
        // The marker is written whether or not the value changed; if writing fails only a warning
        // is logged, and with no marker the switch-on runs again at the next load.
        try {
            Files.writeString(marker, "creatorShowcaseOn=1.2.0" + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("Failed to write {}", marker, e);
        }
    }

    public static boolean creatorShowcaseEnabled() {
        return CREATOR_SHOWCASE_ENABLED.get();
    }

    public static boolean nicknameLearningEnabled() {
        return NICKNAME_LEARNING_ENABLED.get();
    }

    public static boolean standaloneAlexSpottingEnabled() {
        return STANDALONE_ALEX_SPOTTING_ENABLED.get();
    }

    /**
     * Blank or unrecognized text yields rare, while the value defined in the spec defaults to
     * uncommon; " Common " becomes common.
     */
    public static String standaloneAlexSpottingRarityId() {
        String raw = STANDALONE_ALEX_SPOTTING_RARITY.get();
        if (raw == null || raw.isBlank()) {
            return "rare";
        }
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("common") || normalized.equals("uncommon") || normalized.equals("rare")) {
            return normalized;
        }
        return "rare";
    }
}
