package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.LogPlayerEntity;

import java.nio.file.Path;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A log figure stands beside a tree trunk the player can see, turns its head after them and is gone when they come close. */
class LogPlayerSightingCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void theFigureStandsBesideATrunkWatchesAndIsGoneUpClose() {
        host = Launcher.start(run, false);
        ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/tp 0.5 64 0.5 0 0");
        // Standing at 0.5 64 0.5 facing yaw 0, with no trunk placed yet, the command must fail
        // with NO_TREE_IN_SIGHT.
        assertTrue(answer(host, "/testlogplayer").startsWith("Log player sighting failed: NO_TREE_IN_SIGHT"));

        // A five-high oak column at x 0, z 24 gives the figure a trunk 24 blocks ahead.
        host.run("/fill 0 64 24 0 68 24 minecraft:oak_log");
        assertEquals("A log player stands among the trees.", answer(host, "/testlogplayer"));
        LogPlayerEntity figure = (LogPlayerEntity) dev.m_284548_().entities().stream()
                .filter(e -> e instanceof LogPlayerEntity).findFirst().orElseThrow();
        // Sum of the x and z offsets from the trunk's centre (0.5, 24.5). Exactly 1.0 means the
        // figure is one block over on a single axis.
        double beside = Math.abs(figure.m_20185_() - 0.5) + Math.abs(figure.m_20189_() - 24.5);
        assertTrue(beside == 1.0 && figure.m_20186_() == 64.0, "beside the trunk: " + figure.m_20182_());

        host.run("/tp 20.5 64 " + figure.m_20189_());
        host.run("/tick 1");
        // The player is moved to the figure's own z, so the z offset is 0. With the figure at x
        // 1.5, atan2(-19, 0) gives -90 degrees.
        float toDev = (float) Math.toDegrees(Math.atan2(-(20.5 - figure.m_20185_()), 0));
        assertEquals(toDev, figure.m_6080_(), 0.01F, "the head turns after the player");
        assertEquals(Math.abs(figure.m_20185_() - 0.5) + Math.abs(figure.m_20189_() - 24.5), beside, "the body stays put");

        // About 14 blocks from the trunk the figure stays. At z 14.5, about 10 blocks away, it is
        // gone; the 12-block line falls between.
        host.run("/tp 0.5 64 10.5");
        host.run("/tick 1");
        assertFalse(figure.m_213877_());
        host.run("/tp 0.5 64 14.5");
        host.run("/tick 1");
        assertTrue(figure.m_213877_(), "gone once the player comes within 12 blocks");
    }
}
