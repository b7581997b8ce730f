package com.example.alexhorror;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alex leans into view beside a window; a second after the player looks at her she is gone, and a sign is earned. */
class AlexWindowPeekControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/fill 3 64 -3 3 66 3 minecraft:oak_planks");
        host.run("/setblock 3 65 0 minecraft:glass_pane");
        host.run("/tp 0.5 64 0.5 90 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void sheLeansIntoTheWindowAndGoesOnceSeen() {
        assertTrue(AlexWindowPeekController.forceTrigger(dev).success);
        assertTrue(has(host.output(), "[AlexWindowPeek] peeking player=Dev window=3 65 0 alex=4 64 1"));
        assertFalse(has(host.run("/tick 40"), "[remove]"), "she waits while the player looks away");
        host.run("/tp 0.5 64 0.5 270 0");
        List<String> seen = host.run("/tick 20");
        assertTrue(has(seen, "[remove] alexhorror:alex") && has(seen, "[AlexWindowPeek] gone player=Dev seen=true ticks=60")
                && has(seen, "[EventSigns] player=Dev event=WINDOW_PEEK signEarned=true"), seen.toString());
    }

    @Test
    void withoutAWindowInSightNothingPeeks() {
        host.run("/setblock 3 65 0 minecraft:oak_planks");
        assertTrue(AlexWindowPeekController.forceTrigger(dev).reason.startsWith("NO_WINDOW"));
    }
}
