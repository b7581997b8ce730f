package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alex behind the player: in a cave she is there once they turn; heard right behind, she is there on the second turn. */
class BehindYouCommandsTest {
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

    private static boolean spawnedAt(List<String> lines, String at) {
        return lines.stream().anyMatch(line -> line.startsWith("[spawn] alexhorror:alex#") && line.endsWith(" at " + at));
    }

    private void startInTunnel() {
        host = Launcher.start(run, false);
        // A two-high tunnel along x from -6 to 6 at y 30 counts as a cave.
        host.run("/fill -6 30 0 6 31 0 minecraft:air");
    }

    @Test
    void inACaveSheIsThereOnceThePlayerTurnsRoundThenGone() {
        host = Launcher.start(run, false);
        // Run before the tunnel exists, so Dev is still on the surface.
        assertTrue(has(host.run("/testbehind"), "[system→Dev] Behind You failed: NOT_IN_CAVE"), "not on the surface");
        host.run("/fill -6 30 0 6 31 0 minecraft:air");
        // Yaw 270 faces +x, so "behind" is -x.
        host.run("/tp 0.5 30 0.5 270 0");
        assertTrue(has(host.run("/testbehind Nobody"), "No player was found"));
        assertTrue(has(host.run("/testbehind"), "[system→Dev] Alex is behind Dev. Turn around."));
        assertTrue(has(host.run("/testbehind"), "Behind You failed: ALREADY_ACTIVE"));
        // Without a turn she does not appear, however many ticks pass.
        assertTrue(host.run("/tick 10").stream().noneMatch(line -> line.startsWith("[spawn]")), "not before the turn");
        host.run("/tp 0.5 30 0.5 90 0");
        // Yaw 90 faces -x, so she stands at x -2 in the direction that was behind.
        assertTrue(spawnedAt(host.run("/tick 1"), "-2 30 0"), "right where the player now looks");
        List<String> lines = host.run("/tick 20");
        assertTrue(has(lines, "[remove] alexhorror:alex#") && has(lines, "[BehindYou] player=Dev Alex is gone"), lines.toString());
    }

    @Test
    void heardRightBehindTheFirstTurnFindsNothingTheSecondFindsHer() {
        startInTunnel();
        host.run("/tp 0.5 30 0.5 270 0");
        List<String> lines = host.run("/testrightbehind");
        // Facing +x, one block behind is x -1.
        assertTrue(has(lines, "[sound] alexhorror:alex_behind_you at -1 30 0"), "right behind: " + lines);
        host.run("/tp 0.5 30 0.5 90 0");
        lines = host.run("/tick 1");
        // The first turn to -x finds nothing; turning back to +x finds her at x 2.
        assertTrue(has(lines, "turned round: nothing there") && !has(lines, "[spawn]"), lines.toString());
        host.run("/tp 0.5 30 0.5 270 0");
        assertTrue(spawnedAt(host.run("/tick 1"), "2 30 0"), "there on the second turn");
    }

    @Test
    void aTestSpendsThePlayersChanceUntilResetchanceGivesItBack() throws IOException {
        // The config is written before the launch so it is read at start.
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "BEHIND_YOU");
        startInTunnel();
        host.run("/tp 0.5 30 0.5 270 0");
        host.run("/testbehind");
        host.run("/tp 0.5 30 0.5 90 0");
        host.run("/tick 30");
        // 3700 ticks, just over three minutes, pass without a director line once the test has
        // spent the chance.
        assertTrue(!has(host.run("/tick 3700"), "[EventDirector]"), "the chance is spent for a day");
        assertTrue(has(host.run("/resetchance Nobody"), "No player was found"));
        assertTrue(has(host.run("/resetchance"), "[system→Dev] Dev's chance of Alex behind them is back."));
        // After the reset the director starts the event within 100 ticks.
        assertTrue(has(host.run("/tick 100"), "[EventDirector] player=Dev event=BEHIND_YOU started=true"));
    }
}
