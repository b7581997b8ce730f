package com.example.alexhorror;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.alexhorror.config.EventDescriptions;
import com.example.alexhorror.registry.ModEntities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The director's natural start of the Herobrine cow: once a cow farm has one, it gets no more. */
class HerobreeCowControllerTest {
    @TempDir
    Path run;

    @Test
    void theDirectorBringsOneHerobrineCowToACowFarm() throws IOException {
        Files.createDirectories(run.resolve("config"));
        String others = EventDescriptions.ALL.keySet().stream().filter(name -> !name.equals("HEROBREE_COW"))
                .map(name -> "\"" + name + "\"").collect(Collectors.joining(", "));
        Files.writeString(run.resolve("config/Herobree (The other Alex)-common.toml"),
                "[horror_intensity]\npreset = \"NIGHTMARE\"\n[events]\ndisabled_events = [" + others + "]\n");
        Launcher host = Launcher.start(run, false);
        host.run("/summon minecraft:cow 6.5 64 6.5");
        host.run("/summon minecraft:cow 8.5 64 6.5");
        host.run("/tick 8000");
        host.stop();
        assertEquals(1, host.output().stream().filter(l -> l.contains("[EventDirector] player=Dev event=HEROBREE_COW started=true")).count());
        assertEquals(1, host.output().stream().filter(l -> l.startsWith("[spawn] " + ModEntities.HEROBREE_COW.getId())).count());
    }
}
