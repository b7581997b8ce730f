package com.example.alexhorror.sign;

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

/** "Cave noise." behind the player; reading it plays the cave sound to them alone. */
class CaveNoiseSignTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        host.run("/join Sam");
        host.run("/tp 0.5 64 0.5 0 0");
        // Dev faces yaw 0 toward positive z, so "behind" is the sign at 0 64 -3.
        assertEquals("A \"Cave noise.\" sign stands behind Dev.", answer(host, "/testsign noise"));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void readingTheSignPlaysTheCaveSoundToThatPlayerAlone() {
        // The printed text has an empty first line, then the warning, then two empty lines.
        assertTrue(host.output().contains("[sign] 0 64 -3  | Cave noise. |  |"), host.output().toString());
        assertTrue(host.run("/tick 60").stream().noneMatch(line -> line.contains("ambient.cave")), "not read yet");
        // Turning 180 degrees and pitching 16 degrees down puts the sign in view; only this counts
        // as reading it.
        host.run("/tp 0.5 64 0.5 180 16");
        List<String> read = host.run("/tick 30");
        // Sam is online too, but only the reader gets the sound.
        assertEquals(List.of("[sound→Dev] minecraft:ambient.cave"), read.stream().filter(line -> line.contains("ambient.cave")).toList(), read.toString());
    }

    @Test
    void aBrokenSignEndsTheWatchInSilence() {
        // The sign is broken before it is looked at, so no sound may follow.
        host.run("/break 0 64 -3");
        host.run("/tp 0.5 64 0.5 180 16");
        assertFalse(host.run("/tick 60").stream().anyMatch(line -> line.contains("ambient.cave")));
    }
}
