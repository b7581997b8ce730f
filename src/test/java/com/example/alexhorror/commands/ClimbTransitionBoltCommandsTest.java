package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Armed in a mine, Alex bolts at the player the moment they climb out under open sky, and vanishes before she reaches them. */
class ClimbTransitionBoltCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void climbingOutOfTheMineBringsAlexBoltingAcrossTheSurface() {
        host = Launcher.start(run, false);
        assertTrue(has(host.run("/testclimbbolt"), "[system→Dev] Climb bolt failed: NOT_IN_MINE"), "armed only in a mine");
        for (int step = 0; step <= 8; step++) {
            // Step n clears air at z n from y 56+n to 58+n: a stairway of 9 steps rising from y 56
            // to the surface at y 64.
            host.run("/fill 0 " + (56 + step) + " " + step + " 0 " + (58 + step) + " " + step + " minecraft:air");
        }
        host.run("/tp 0.5 56 0.5 0 0");
        assertTrue(has(host.run("/testclimbbolt Nobody"), "No player was found"));
        assertTrue(has(host.run("/testclimbbolt"), "Climb bolt armed for Dev."));
        List<String> lines = new ArrayList<>();
        // Steps 1 to 6 reach y 62, still below the surface, with 2 ticks on each.
        for (int step = 1; step <= 6; step++) {
            host.run("/tp 0.5 " + (56 + step) + " " + step + ".5 0 0");
            lines.addAll(host.run("/tick 2"));
        }
        assertFalse(has(lines, "[spawn]"), "not while still in the stairway: " + lines);
        host.run("/tp 0.5 64 8.5 0 0");
        lines = host.run("/tick 1");
        // Yaw 0 faces +z, so z 16 is 8 blocks ahead of the player at z 8.5.
        assertTrue(has(lines, "[sound] alexhorror:alex_bolting_at_you at 0 64 16") && has(lines, "[ClimbTransitionBolt] player=Dev climbed out"),
                lines.toString());
        lines = host.run("/tick 20");
        assertTrue(has(lines, "[remove] alexhorror:alex#") && has(lines, "[EventSigns] player=Dev event=ALEX_BOLT"), lines.toString());
        // No second spawn after the first bolt: one arming gives one bolt.
        assertFalse(has(host.run("/tick 5"), "[spawn]"), "once per arming");
    }
}
