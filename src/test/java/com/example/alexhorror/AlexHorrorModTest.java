package com.example.alexhorror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.config.DiscLootConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads: its config file is written, repaired or set aside, and the one-time showcase switch runs once. */
class AlexHorrorModTest {
    /**
     * This path is relative to the temporary run directory.
     */
    private static final String CONFIG = "config/" + AlexHorrorMod.CONFIG_FILE;

    @TempDir
    Path run;

    private void startAndStop() {
        Launcher.start(run, false).stop();
    }

    private void writeConfig(String toml) throws IOException {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve(CONFIG), toml);
    }

    @Test
    void theConfigFileAppearsWithAllItsSections() throws IOException {
        startAndStop();
        String config = Files.readString(run.resolve(CONFIG));
        for (String section : List.of("disc_chest_loot", "api_keys", "burning_base_event", "horror_intensity", "signs",
                "events", "creator_showcase", "standalone_alex_spotting", "nicknames")) {
            assertTrue(config.contains("[" + section + "]"), section);
        }
        // A freshly written file defaults to the NIGHTMARE preset.
        assertTrue(config.contains("preset = \"NIGHTMARE\""));
    }

    @Test
    void anUnquotedApiKeyIsQuotedBeforeTheConfigLoads() throws IOException {
        // Left unquoted, the value with a space is not valid TOML. The repair quotes the whole
        // rest of the line, space included.
        writeConfig("[api_keys]\n\tgroq_api_key = gsk_abc 123\n");
        Launcher host = Launcher.start(run, false);
        try {
            assertEquals("gsk_abc 123", DiscLootConfig.groqApiKeyOverride());
            assertTrue(host.output().stream().anyMatch(l -> l.contains("[ConfigRepair] Added missing quotes")));
        } finally {
            host.stop();
        }
        // The quotes are written back to the file, not just applied in memory.
        assertTrue(Files.readString(run.resolve(CONFIG)).contains("groq_api_key = \"gsk_abc 123\""));
    }

    @Test
    void anUnreadableConfigIsSetAsideAndMadeAfresh() throws IOException {
        // The missing ']' makes the file unreadable. It is kept as CONFIG_FILE.broken-* with its
        // contents intact, and a fresh file with an empty key replaces it.
        writeConfig("[api_keys\ngroq_api_key = \"gsk_kept\"\n");
        startAndStop();
        try (Stream<Path> files = Files.list(run.resolve("config"))) {
            Path aside = files.filter(f -> f.getFileName().toString().startsWith(AlexHorrorMod.CONFIG_FILE + ".broken-"))
                    .findFirst().orElseThrow();
            assertTrue(Files.readString(aside).contains("gsk_kept"));
        }
        assertTrue(Files.readString(run.resolve(CONFIG)).contains("groq_api_key = \"\""));
    }

    @Test
    void creatorShowcaseIsSwitchedOnOnceOnly() throws IOException {
        // The first start switches the showcase on despite the file saying false, and writes the
        // marker file.
        writeConfig("[creator_showcase]\nenabled = false\n");
        startAndStop();
        assertTrue(Files.readString(run.resolve(CONFIG)).contains("enabled = true"));
        assertTrue(Files.exists(run.resolve("config/alexhorror-creator-showcase-1.2.0.marker")));

        // The marker from the first start is still present, so this time false is left as written.
        writeConfig("[creator_showcase]\nenabled = false\n");
        Launcher host = Launcher.start(run, false);
        try {
            assertFalse(DiscLootConfig.creatorShowcaseEnabled());
        } finally {
            host.stop();
        }
    }
}
