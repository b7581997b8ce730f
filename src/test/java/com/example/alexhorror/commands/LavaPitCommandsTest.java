package com.example.alexhorror.commands;

import com.example.alexhorror.TestConfig;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /alexlavapit: a lava pit behind the player with Alex and Herobrine in it; its hole drops into Deformed Alex's hallway. */
class LavaPitCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    private void start() {
        // Dev always starts at 0.5 64 0.5 facing yaw 0, so "behind" is toward -z and the pit is at
        // 0 63 -8.
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private List<String> expect(String line, String... texts) {
        List<String> out = host.run(line);
        for (String text : texts) {
            assertTrue(out.stream().anyMatch(printed -> printed.contains(text)), line + " should print " + text + ": " + out);
        }
        return out;
    }

    @Test
    void seenTheyLeaveAHoleIntoTheHallwayWhereDeformedAlexHunts() {
        start();
        // Besides the lava and the two figures, an air block at 0 52 -8 marks the hallway under
        // the pit.
        expect("/alexlavapit start", "[system→Dev] Lava Pit built behind Dev.", "[block] 0 63 -8 minecraft:lava",
                "[spawn] alexhorror:alex", "[spawn] alexhorror:herobrine", "[block] 0 52 -8 minecraft:air");
        expect("/alexlavapit status", "[Lava Pit] player=Dev stage=BUILT pit=0, 63, -8");
        assertTrue(host.run("/tick 100").isEmpty(), "unseen, they wait");
        // Turning round to look down at the pit: within 61 ticks Herobrine goes, the lava turns to
        // air, and the shaft opens down through 0 55 -8.
        host.run("/tp 0.5 64 0.5 180 20");
        expect("/tick 61", "[sound] alexhorror:alex_with_herobrine", "[remove] alexhorror:herobrine", "[block] 0 63 -8 minecraft:air",
                "[block] 0 55 -8 minecraft:air");
        // Dropping into the hallway at y 52 spawns Deformed Alex 19.5 blocks along it at 0 52 11;
        // her chase theme comes 60 ticks later.
        host.run("/tp 0.5 52 -8.5 0 0");
        expect("/tick 1", "[spawn] alexhorror:deformed_alex", "at 0 52 11", "[sound] alexhorror:deformed_alex_first");
        expect("/tick 60", "[sound→Dev] alexhorror:deformed_alex_chase_theme");
    }

    @Test
    void revealCancelAndStartAnswerForTheSceneThereIsOrIsNot() {
        start();
        expect("/alexlavapit reveal", "Lava Pit reveal failed: NO_LAVA_PIT (start one first)");
        expect("/alexlavapit cancel", "Lava Pit cancel failed: NO_LAVA_PIT");
        expect("/alexlavapit status Dev", "[Lava Pit] player=Dev stage=NONE");
        expect("/alexlavapit start Dev", "Lava Pit built behind Dev.");
        expect("/alexlavapit start", "Lava Pit start failed: ALREADY_ACTIVE");
        expect("/alexlavapit reveal", "[sound] alexhorror:alex_with_herobrine", "Lava Pit revealed for Dev.");
        expect("/alexlavapit reveal", "Lava Pit reveal failed: ALREADY_REVEALED");
        List<String> cancel = expect("/alexlavapit cancel", "[remove] alexhorror:alex", "[remove] alexhorror:herobrine",
                "Lava Pit scene forgotten for Dev; the build stays.");
        // Cancel removes the two figures and forgets the scene but changes no block.
        assertTrue(cancel.stream().noneMatch(line -> line.startsWith("[block]")), cancel.toString());
        expect("/alexlavapit status", "stage=NONE");
        assertTrue(host.run("/tick 100").isEmpty(), "no hole opens once forgotten");

        // At y 30 inside stone there is no flat ground behind Dev.
        host.run("/tp 0.5 30 0.5 0 0");
        expect("/alexlavapit start", "Lava Pit start failed: NO_FLAT_GROUND_BEHIND");
        // Carves a two-high space at y -58 to -57 that covers the pit spot at z -8, so the ground
        // is flat but there is no room below.
        host.run("/fill -1 -58 -9 1 -57 1 minecraft:air");
        host.run("/tp 0.5 -58 0.5 0 0");
        expect("/alexlavapit start", "Lava Pit start failed: NO_ROOM_BELOW");
    }

    @Test
    void theDirectorStartsItNaturally() throws IOException {
        TestConfig.write(run, "", "LAVA_PIT");
        start();
        // The director starts the scene on its own and builds the pit at the same spot behind Dev.
        expect("/tick 3700", "[EventDirector] player=Dev event=LAVA_PIT started=true", "[block] 0 63 -8 minecraft:lava");
    }
}
