package com.example.alexhorror;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.alexhorror.registry.ModEntities;

import java.io.IOException;
import java.nio.file.Path;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The director's natural start of the Herobrine cow: once a cow farm has one, it gets no more. */
class HerobreeCowControllerTest {
    @TempDir
    Path run;

    @Test
    void theDirectorBringsOneHerobrineCowToACowFarm() throws IOException {
        // The NIGHTMARE preset is written together with HEROBREE_COW before the server starts.
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "HEROBREE_COW");
        Launcher host = Launcher.start(run, false);
        // Two cows next to each other form the cow farm.
        host.run("/summon minecraft:cow 6.5 64 6.5");
        host.run("/summon minecraft:cow 8.5 64 6.5");
        // 8000 ticks give the director many chances, so exactly one start and one spawn shows that
        // a farm never gets a second cow.
        host.run("/tick 8000");
        // The output is counted only after the server stops.
        host.stop();
        assertEquals(1, host.output().stream().filter(l -> l.contains("[EventDirector] player=Dev event=HEROBREE_COW started=true")).count());
        assertEquals(1, host.output().stream().filter(l -> l.startsWith("[spawn] " + ModEntities.HEROBREE_COW.getId())).count());
    }
}
