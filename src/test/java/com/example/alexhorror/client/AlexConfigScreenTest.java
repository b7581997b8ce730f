package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AI setup screen from the mod list's Config button: keys saved into the config file, then checked with the services. */
class AlexConfigScreenTest {
    private static final String TITLE = "[screen] The Other Alex (by Wrenfield): AI Setup";

    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Saves what was typed, then ticks with real time between them until neither key is still being checked. */
    private List<String> saveAndTest(String... typed) {
        assertTrue(host.run(":config alexhorror").contains(TITLE));
        // Edit boxes are numbered from 1 in ":type".
        for (int box = 0; box < typed.length; box++) {
            host.run(":type " + (box + 1) + " " + typed[box]);
        }
        host.run(":click Save and Test");
        for (int tick = 0; tick < 500; tick++) {
            host.run("/tick 1");
            host.run("/wait 10");
            List<String> screen = host.run(":screen");
            if (screen.stream().noneMatch(line -> line.contains("Checking..."))) {
                return screen;
            }
        }
        throw new AssertionError("still checking");
    }

    private String config() throws Exception {
        return Files.readString(run.resolve("config/Herobree (The other Alex)-common.toml"));
    }

    @Test
    void typedKeysAreSavedAndTheStandInAcceptsItsOwnAndRefusesAnother() throws Exception {
        // true starts the client, which the screens need.
        host = Launcher.start(run, true);
        host.startLocalServices("gsk_test");
        List<String> screen = saveAndTest("gsk_test", "aai_other");
        assertTrue(screen.contains("[text] Saved. This key works!"), screen.toString());
        assertTrue(screen.contains("[text] This key is wrong. Copy it again from the website."), screen.toString());
        assertTrue(config().contains("groq_api_key = \"gsk_test\"") && config().contains("assembly_ai_api_key = \"aai_other\""), config());
        // The config file is handed to the browser as a file URI.
        assertEquals(List.of("[browser] " + run.resolve("config/Herobree (The other Alex)-common.toml").toFile().toURI()), host.run(":click Open Config File"));
        assertEquals(List.of("[screen] Title Screen"), host.run(":esc"));
    }

    @Test
    void nothingAnsweringIsNoInternetAndAnEmptyBoxStaysEmpty() throws Exception {
        host = Launcher.start(run, true);
        host.startLocalServices("gsk_test").close();
        List<String> screen = saveAndTest("gsk_test");
        assertTrue(screen.contains("[text] Saved, but couldn't check it (no internet?)"), screen.toString());
        assertTrue(screen.contains("[text] Not set (optional)") && screen.contains("[edit box 2] AssemblyAI key: \"\""), screen.toString());
        assertTrue(config().contains("groq_api_key = \"gsk_test\"") && config().contains("assembly_ai_api_key = \"\""), config());
    }
}
