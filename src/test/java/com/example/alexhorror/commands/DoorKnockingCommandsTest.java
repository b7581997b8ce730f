package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Someone knocks on the nearest shut door, pounds on it later, and a door left shut earns the OPEN THE DOOR sign. */
class DoorKnockingCommandsTest {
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
    void aKnockThenPoundingAndTheSignUnlessTheDoorIsOpened() {
        host = Launcher.start(run, false);
        // No door exists yet, so the knock fails.
        assertTrue(has(host.run("/testdoorknock"), "[system→Dev] Door knock failed: NO_DOOR_NEARBY"));
        host.run("/setblock 20 64 0 minecraft:oak_door");
        // With two doors placed, the knock below picks 4 64 6 over 20 64 0.
        host.run("/setblock 4 64 6 minecraft:oak_door");
        assertTrue(has(host.run("/testdoorknock Nobody"), "No player was found"));
        List<String> lines = host.run("/testdoorknock");
        assertTrue(has(lines, "[sound] alexhorror:alex_knocking at 4 64 6") && has(lines, "Someone knocks on Dev's door."), lines.toString());
        // 200 ticks in, the door is pounded but no sign comes yet; after 200 more, the unopened
        // door earns the sign.
        lines = host.run("/tick 200");
        assertTrue(has(lines, "[sound] alexhorror:alex_pounding_door at 4 64 6") && !has(lines, "DOOR_NOT_OPENED"), lines.toString());
        assertTrue(has(host.run("/tick 200"), "[EventSigns] player=Dev event=DOOR_NOT_OPENED"));

        host.run("/testdoorknock");
        // Opening the door during the knock ends the scene: no pounding and no sign over the next
        // 400 ticks.
        host.run("/use 4 64 6");
        lines = host.run("/tick 400");
        assertTrue(has(lines, "[DoorKnock] player=Dev door opened: nobody there"), lines.toString());
        assertFalse(has(lines, "alex_pounding_door") || has(lines, "DOOR_NOT_OPENED"), lines.toString());
    }

    @Test
    void aKnockSpendsThePlayersChanceUntilResetdoorchanceGivesItBack() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "DOOR_KNOCK");
        host = Launcher.start(run, false);
        host.run("/setblock 4 64 6 minecraft:oak_door");
        host.run("/testdoorknock");
        // This knock spent Dev's chance, so the director starts nothing in 3700 ticks. After
        // /resetdoorchance it starts DOOR_KNOCK within 100.
        assertFalse(has(host.run("/tick 3700"), "[EventDirector]"), "the chance is spent for a day");
        assertTrue(has(host.run("/resetdoorchance Nobody"), "No player was found"));
        assertTrue(has(host.run("/resetdoorchance"), "[system→Dev] Dev's chance of a knock at the door is back."));
        assertTrue(has(host.run("/tick 100"), "[EventDirector] player=Dev event=DOOR_KNOCK started=true"));
    }
}
