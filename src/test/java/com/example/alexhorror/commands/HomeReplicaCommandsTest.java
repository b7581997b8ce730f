package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;
import com.example.alexhorror.entity.AlexEntity;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A haunted copy of the player's home hangs 64 blocks above it, with Alex and a sign inside, for two minutes. */
class HomeReplicaCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String start) {
        return lines.stream().anyMatch(l -> l.startsWith(start));
    }

    /** A plank hut round a bed at 0 64 0 that the current player slept in: their home. */
    private void home() {
        // Fills a solid box three blocks high, then hollows it to a 5x5 room with one-block walls.
        host.run("/fill -3 64 -3 3 66 3 minecraft:oak_planks");
        host.run("/fill -2 64 -2 2 66 2 minecraft:air");
        host.run("/setblock 0 64 0 minecraft:white_bed");
        // Sleeping in the bed and waking makes it Dev's home; before this, /homereplica answers
        // NO_HOME.
        host.run("/sleep 0 64 0");
        host.run("/wake");
    }

    @Test
    void theHomeIsCopiedIntoTheSkyHauntedAndGoneAfterTwoMinutes() {
        host = Launcher.start(run, false);
        ServerLevel level = host.server().m_129783_();
        assertTrue(has(host.run("/homereplica"), "[system→Dev] Home replica failed: NO_HOME"));
        assertTrue(host.run("/homereplica Nobody").contains("[system→Dev] No player was found"));
        home();
        // One block anywhere in the copy's space, such as 5 134 5, makes it fail SKY_NOT_CLEAR.
        host.run("/setblock 5 134 5 minecraft:stone");
        assertTrue(has(host.run("/homereplica"), "[system→Dev] Home replica failed: SKY_NOT_CLEAR"));
        host.run("/setblock 5 134 5 minecraft:air");

        List<String> lines = host.run("/homereplica");
        assertTrue(lines.contains("[system→Dev] A copy of Dev's home hangs in the sky."), lines.toString());
        // Everything is copied 64 blocks up: the bed at y 64 lands at 128, the wall at y 66 at
        // 130, and the ground at y 63 at 127, out to 6 on x and z.
        assertTrue(has(lines, "[block] 0 128 0 minecraft:white_bed") && lines.contains("[block] -3 130 0 minecraft:oak_planks")
                && lines.contains("[block] 6 127 6 minecraft:grass_block"), "the bed, the walls and the ground round them");
        assertTrue(lines.contains("[sign] 1 128 0  | welcome home |  |"));
        assertTrue(lines.contains("[sound→Dev] alexhorror:alex_echo_laugh"));
        AlexEntity alex = (AlexEntity) level.entities().stream().filter(e -> e instanceof AlexEntity).findFirst().orElseThrow();
        assertEquals("(0.5, 128.0, -0.5)", alex.m_20182_().toString(), "Alex beside the copied bed");
        assertTrue(has(host.run("/homereplica"), "[system→Dev] Home replica failed: ALREADY_ACTIVE"));

        // 2390 ticks is 10 short of 2400, two minutes: she is still there and has not moved. The
        // next 10 ticks remove her and the copy.
        host.run("/tick 2390");
        assertFalse(alex.m_213877_());
        assertEquals("(0.5, 128.0, -0.5)", alex.m_20182_().toString(), "she stands still");
        lines = host.run("/tick 10");
        assertTrue(alex.m_213877_() && lines.contains("INFO alexhorror - [HomeReplica] player=Dev the copy is gone"));
        // Every position in the copy's box, from -6 127 -6 to 6 134 6, is checked once the copy is
        // gone.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-6, 127, -6), new BlockPos(6, 134, 6))) {
            assertTrue(level.m_46859_(pos), "the sky is empty again at " + pos);
        }
        assertFalse(level.m_46859_(new BlockPos(0, 64, 0)), "the home itself stays");
    }

    @Test
    void aServerStopWithinTheTwoMinutesTakesTheCopyAway() {
        host = Launcher.start(run, false);
        ServerLevel level = host.server().m_129783_();
        home();
        host.run("/homereplica");
        AlexEntity alex = (AlexEntity) level.entities().stream().filter(e -> e instanceof AlexEntity).findFirst().orElseThrow();
        host.run("/tick 100");
        // Stopping the server 100 ticks in, long before two minutes, must still take away Alex and
        // the copy.
        host.stop();
        assertTrue(alex.m_213877_(), "Alex is gone");
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-6, 127, -6), new BlockPos(6, 134, 6))) {
            assertTrue(level.m_46859_(pos), "the sky is empty again at " + pos);
        }
        host = Launcher.start(run, false); // the restart on the same world, which stop() ends
    }

    @Test
    void itStartsNaturallyOnlyNearHome() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "HOME_REPLICA");
        host = Launcher.start(run, false);
        home();
        // At 100 blocks from the bed the director starts nothing in 3700 ticks; at 10 blocks it
        // starts HOME_REPLICA within 100.
        host.run("/tp 100.5 64 0.5");
        assertTrue(host.run("/tick 3700").stream().noneMatch(l -> l.contains("[EventDirector]")), "not far from home");
        host.run("/tp 10.5 64 0.5");
        List<String> lines = host.run("/tick 100");
        assertTrue(lines.contains("INFO alexhorror - [EventDirector] player=Dev event=HOME_REPLICA started=true"), lines.toString());
        assertTrue(has(lines, "[block] 0 128 0 minecraft:white_bed"));
    }
}
