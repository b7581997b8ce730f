package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Null and Alex appear in front of the player; Null chases and hits them until they get away. */
class MassiveNullCommandsTest {
    private static final String APPEARED = "Null and Alex appeared before Dev.";

    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static long removed(List<String> lines) {
        // Counts discard lines for either entity, so 2 means both Null and Alex were removed.
        return lines.stream().filter(l -> l.matches("\\[remove] alexhorror:(null|alex)#\\d+ DISCARDED")).count();
    }

    @Test
    void nullAndAlexAppearThenNullChasesAndCatchesThePlayerWithAJumpscare() {
        assertEquals(APPEARED, answer(host, "/testmassivenull"));
        List<String> appeared = host.output();
        // Facing yaw 0 from 0.5 64 0.5, Null lands 16 blocks ahead at z 16. Alex stands two blocks
        // to its side at x -2.
        assertTrue(appeared.stream().anyMatch(l -> l.matches("\\[spawn] alexhorror:null#\\d+ at 0 64 16")), appeared.toString());
        assertTrue(appeared.stream().anyMatch(l -> l.matches("\\[spawn] alexhorror:alex#\\d+ at -2 64 16")), "Alex beside Null");
        assertTrue(appeared.contains("[sound→Dev] alexhorror:null_moon"));
        // The first 100 ticks of watching and running bring no hit; the catch must land in the
        // following 10.
        assertTrue(host.run("/tick 100").stream().noneMatch(l -> l.startsWith("[damage]")), "they watch, then Null runs 14 blocks");
        List<String> caught = host.run("/tick 10");
        assertTrue(caught.contains("[sound→Dev] alexhorror:null_chase_jumpscare")
                && caught.stream().anyMatch(l -> l.startsWith("[damage] Dev took 4.0 (mob_attack)")), caught.toString());
        assertEquals(2, removed(caught), "both are gone");
    }

    @Test
    void withNoRoomOrAChaseOnThereIsNoOtherAndAPlayerCanGetAway() {
        // Stone from x -3 to 3 and z 11 to 19 fills the whole 12-18 band in front, so there is no
        // standing room.
        host.run("/fill -3 64 11 3 70 19 minecraft:stone");
        assertEquals("Massive Null failed: NO_ROOM_IN_FRONT (needs standing room for two on solid ground 12-18 blocks in front of you)",
                answer(host, "/testmassivenull"));
        // Turning to yaw 180 faces the open ground on the other side of the stone.
        host.run("/tp 0.5 64 0.5 180 0");
        assertEquals(APPEARED, answer(host, "/testmassivenull"));
        assertEquals("Massive Null failed: ALREADY_ACTIVE", answer(host, "/testmassivenull"));
        // After 61 ticks of chase, a jump 80 blocks away ends it on the very next tick.
        host.run("/tick 61");
        host.run("/tp 0.5 64 80.5 0 0");
        assertEquals(2, removed(host.run("/tick 1")), "gone once the player got away");
    }
}
