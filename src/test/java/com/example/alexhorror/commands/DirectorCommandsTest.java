package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /alexdirector tells the director's state for a player: its pause, their mining and cave stretch, what they had. */
class DirectorCommandsTest {
    @TempDir
    Path run;

    @Test
    void statusShowsTheMinersPauseMiningAndCaveStretchAndNeedsAPlayerThatIsThere() {
        Launcher host = Launcher.start(run, false);
        try {
            // A fresh player has no countdown yet and is neither mining nor in a cave.
            assertTrue(host.run("/alexdirector").contains("[system→Dev] [EventDirector] player=Dev nextEventInSeconds=unset mining=false"
                    + " caveSeconds=none crawlingTunnel=false stage=0 seen= intensity=NIGHTMARE"));
            // Digs a two-high tunnel at y 30-31, puts Dev in it facing along it, and has Dev break
            // one stone so they count as mining.
            host.run("/fill -5 30 0 5 31 0 minecraft:air");
            host.run("/tp 0.5 30 0.5 90 0");
            host.run("/setblock 1 30 1 minecraft:stone");
            host.run("/break 1 30 1");
            host.run("/tick 250");
            List<String> mining = host.run("/alexdirector status");
            // 250 ticks give a countdown of 168 and a cave stretch of 7 s. The 1000 ticks below
            // are 50 s: the countdown drops to 118, the stretch grows to 57, and mining lapses.
            assertTrue(mining.contains("[system→Dev] [EventDirector] player=Dev nextEventInSeconds=168 mining=true caveSeconds=7"
                    + " crawlingTunnel=false stage=0 seen= intensity=NIGHTMARE"), mining.toString());
            host.run("/tick 1000");
            assertTrue(host.run("/alexdirector status Dev").get(0).contains("nextEventInSeconds=118 mining=false caveSeconds=57"));
            host.run("/join Sam");
            // A player who has just joined has a state of their own, still unset.
            assertTrue(host.run("/alexdirector status Sam").get(0).startsWith("[system→Dev] [EventDirector] player=Sam nextEventInSeconds=unset"));
            assertTrue(host.run("/alexdirector status Nobody").contains("[system→Dev] No player was found"));
        } finally {
            host.stop();
        }
    }
}
