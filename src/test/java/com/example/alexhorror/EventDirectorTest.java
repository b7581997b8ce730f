package com.example.alexhorror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The director starts natural events for a mining player at the intensity's pace, and never a disabled one. */
class EventDirectorTest {
    @TempDir
    Path run;

    @Test
    void aMiningPlayerGetsOneEnabledEventPerPauseAndNeverADisabledOne() throws IOException {
        // Only FOOTSTEPS_BEHIND is passed in, so the crawling tunnel, which could also run in this
        // tunnel, must never start.
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "FOOTSTEPS_BEHIND");
        Launcher host = Launcher.start(run, false);
        // A 1-high tunnel deep in the stone: the crawling tunnel could run here, footsteps too.
        host.run("/fill -15 30 0 15 30 0 minecraft:air");
        host.run("/tp 0.5 30 0.5 90 0");
        List<String> lines = new ArrayList<>();
        for (int round = 0; round < 10; round++) {
            // The block is put back every round, so there is always fresh stone to mine.
            host.run("/setblock 1 30 1 minecraft:stone");
            host.run("/break 1 30 1");
            // Ten rounds of 400 ticks make 4000 ticks in all, and exactly one start is expected.
            lines.addAll(host.run("/tick 400"));
        }
        host.stop();
        List<String> started = lines.stream().filter(line -> line.contains("[EventDirector]")).toList();
        assertEquals(1, started.size(), started.toString());
        assertTrue(started.get(0).contains("player=Dev event=FOOTSTEPS_BEHIND started=true"), started.toString());
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[packet→Dev]")), "the footsteps are heard");
    }

    @Test
    void aMinerUndergroundHearsTheGhostAndTheEchoThenOutsideTheDogComesOutOfTheTrees() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "GHOST_MINING", "MIRRORED_MINING", "HUMANOID_PET");
        Launcher host = Launcher.start(run, false);
        // This time the tunnel is two blocks high.
        host.run("/fill -15 30 0 15 31 0 minecraft:air");
        host.run("/tp 0.5 30 0.5 90 0");
        List<String> lines = new ArrayList<>();
        // 400 rounds of 20 ticks give 8000 ticks of steady mining.
        for (int round = 0; round < 400; round++) {
            host.run("/setblock -1 30 1 minecraft:stone");
            host.run("/break -1 30 1");
            lines.addAll(host.run("/tick 20"));
        }
        // A tree 20 blocks east gives the dog somewhere to come out of once the player is on the
        // surface. It must be the third start, after both mining events.
        host.run("/fill 20 64 0 20 67 0 minecraft:oak_log");
        host.run("/fill 19 68 -1 21 69 1 minecraft:oak_leaves");
        host.run("/tp 0.5 64 0.5 0 0");
        lines.addAll(host.run("/tick 3600"));
        host.stop();
        List<String> started = lines.stream().filter(line -> line.contains("[EventDirector]")).map(line -> line.replaceAll(".*event=", "")).toList();
        assertEquals(3, started.size(), started.toString());
        assertTrue(started.containsAll(List.of("GHOST_MINING started=true", "MIRRORED_MINING started=true"))
                && started.get(2).equals("HUMANOID_PET started=true"), started.toString());
        // The ghost breaks through the wall at 0 30 -1.
        assertTrue(lines.contains("[block] 0 30 -1 minecraft:air"), "the ghost came through the wall");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[packet→Dev] ClientboundSoundPacket[sound=minecraft:block.stone.break")));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[spawn] alexhorror:humanoid_pet")));
    }
}
