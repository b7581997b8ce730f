package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Underground, the player alone hears crying from far down the cave; on the surface there is none. */
class CaveCryingCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void onlyUndergroundThePlayerHearsDistantCrying() {
        host = Launcher.start(run, false);
        assertTrue(host.run("/testcavecry").contains("[system→Dev] Cave cry failed: NOT_UNDERGROUND (sky above, or less than 6 blocks below the surface)"));
        // Two blocks of air at y 30, far below the surface, make a pocket underground.
        host.run("/fill 0 30 0 0 31 0 minecraft:air");
        host.run("/tp 0.5 30 0.5 0 0");
        assertTrue(host.run("/testcavecry Nobody").contains("[system→Dev] No player was found"));
        List<String> lines = host.run("/testcavecry");
        String heard = lines.stream().filter(line -> line.startsWith("[packet→Dev] ClientboundSoundPacket[sound=alexhorror:alex_crying"))
                .findFirst().orElseThrow(() -> new AssertionError(lines.toString()));
        // Takes the block position from "at=x y z," in the packet line.
        String[] at = heard.replaceAll(".*at=(\\S+ \\S+ \\S+),.*", "$1").split(" ");
        // Plus 0.5 gives the block centre, to compare with the player's 0.5, 0.5.
        double x = Integer.parseInt(at[0]) + 0.5, z = Integer.parseInt(at[2]) + 0.5;
        // More than 20 blocks off horizontally, and at y 30, the player's own level.
        assertTrue(Math.hypot(x - 0.5, z - 0.5) > 20.0 && at[1].equals("30"), "far off at the player's level: " + heard);
        assertTrue(lines.contains("[system→Dev] Dev hears crying far down the cave."));
    }
}
