package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /alexlavapit: a lava pit behind the player with Alex and Herobrine in it; its hole drops into Deformed Alex's hallway. */
class LavaPitCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        host.server().dispatcher().register(LavaPitCommands.command());
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void seenTheyLeaveAHoleIntoTheHallwayWhereDeformedAlexHunts() {
        List<String> built = host.run("/alexlavapit start");
        assertTrue(has(built, "[system→Dev] Lava Pit built behind Dev.") && has(built, "[block] 0 63 -8 minecraft:lava")
                && has(built, "[spawn] alexhorror:alex") && has(built, "[spawn] alexhorror:herobrine")
                && has(built, "[block] 0 52 -8 minecraft:air"), built.toString());
        assertTrue(has(host.run("/alexlavapit status"), "[Lava Pit] player=Dev stage=BUILT pit=0, 63, -8"));
        host.run("/tp 0.5 64 0.5 180 20");
        List<String> seen = host.run("/tick 61");
        assertTrue(has(seen, "[sound] alexhorror:alex_with_herobrine") && has(seen, "[remove] alexhorror:herobrine")
                && has(seen, "[block] 0 55 -8 minecraft:air"), seen.toString());
        host.run("/tp 0.5 52 -8.5 0 0");
        List<String> hunt = host.run("/tick 80");
        assertTrue(has(hunt, "at 0 52 11") && has(hunt, "alexhorror:deformed_alex_first"), hunt.toString());
    }
}
