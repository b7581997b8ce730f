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

/** In a 1x2 tunnel, two seconds after it is queued Alex sprints across the opening at its end, then is gone. */
class TunnelPassByControllerTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        // A tunnel 1 wide and 2 high, from x -6 to 0 at z 0, y 30 to 31.
        host.run("/fill -6 30 0 0 31 0 minecraft:air");
        // A cross passage at x -7, from z -3 to 3, is the opening at the tunnel's end.
        host.run("/fill -7 30 -3 -7 31 3 minecraft:air");
        // Yaw 90 faces west, down the tunnel toward the opening at x -7.
        host.run("/tp 0.5 30 0.5 90 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void sheSprintsAcrossTheTunnelExitOnALaterTick() {
        assertEquals("Tunnel Pass-By event queued!", answer(host, "/testtunnelpassby"));
        assertTrue(has(host.output(), "[TunnelPassBy] queued player=Dev exit=-7 30 0"));
        // Two seconds = 40 ticks. Nothing spawns in the first 39, and the whole pass happens
        // within the next 20.
        assertFalse(has(host.run("/tick 39"), "[spawn]"), "queued, not yet");
        List<String> run = host.run("/tick 20");
        assertTrue(has(run, "[spawn] alexhorror:alex") && has(run, "[TunnelPassBy] sprinting player=Dev from=-7 30 ")
                && has(run, "[remove] alexhorror:alex") && has(run, "[TunnelPassBy] passed"), run.toString());
    }

    @Test
    void itNeedsACrampedSpaceWithAnOpeningAhead() {
        // Walling the cross passage leaves no opening ahead.
        host.run("/fill -7 30 -3 -7 31 3 minecraft:stone");
        assertTrue(answer(host, "/testtunnelpassby").startsWith("Tunnel Pass-By failed: NO_EXIT_AHEAD"));
        // Out in the open at y 64 the cramped-space check fails, and nothing is queued.
        host.run("/tp 0.5 64 0.5 90 0");
        assertTrue(answer(host, "/testtunnelpassby").startsWith("Tunnel Pass-By failed: NOT_IN_CRAMPED_SPACE"));
        assertFalse(has(host.run("/tick 60"), "[spawn]"));
    }
}
