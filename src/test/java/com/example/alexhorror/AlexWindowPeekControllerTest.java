package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alex leans into view beside a window; a second after the player looks at her she is gone, and a sign is earned. */
class AlexWindowPeekControllerTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        // A plank wall at x 3 spans z -3 to 3. Its single glass pane sits at 3 65 0.
        host.run("/fill 3 64 -3 3 66 3 minecraft:oak_planks");
        host.run("/setblock 3 65 0 minecraft:glass_pane");
        // At yaw 90 the player faces -x, away from the window.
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
        assertEquals("Window Peek event triggered!", answer(host, "/testwindowpeek"));
        assertTrue(has(host.output(), "[AlexWindowPeek] peeking player=Dev window=3 65 0 alex=4 64 1"));
        // For 40 ticks of looking away she stays.
        assertFalse(has(host.run("/tick 40"), "[remove]"), "she waits while the player looks away");
        // Yaw 270 faces +x, toward the window.
        host.run("/tp 0.5 64 0.5 270 0");
        List<String> seen = host.run("/tick 20");
        // ticks=60 is the 40 ticks spent waiting plus 20 once seen.
        assertTrue(has(seen, "[remove] alexhorror:alex") && has(seen, "[AlexWindowPeek] gone player=Dev seen=true ticks=60")
                && has(seen, "[EventSigns] player=Dev event=WINDOW_PEEK signEarned=true"), seen.toString());
    }

    @Test
    void withoutAWindowInSightNothingPeeks() {
        // With the pane turned back into planks, the wall has no window left.
        host.run("/setblock 3 65 0 minecraft:oak_planks");
        assertTrue(answer(host, "/testwindowpeek").startsWith("Window Peek failed: NO_WINDOW"));
    }
}
