package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.AlexEntity;

import java.nio.file.Path;
import java.util.Locale;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Climbing a staircase out of a mine, Alex's head leans out beside the exit and watches; stared at, she pulls back. */
class StairwayPeekControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/tick 1"); // the scene map outlives a stopped server: a leftover scene ends on the first tick
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A staircase going south from y=bottom, one up per block, each step {@code height} blocks high, out to the surface (grass at 63). */
    private void stairs(int bottom, int height) {
        // Step k is the column z=k, cleared from bottom+k up by height blocks. For stairs(56, 3),
        // z=0 is y 56 to 58 and z=7 is y 63 to 65, opening through the grass at 63.
        for (int k = 0; bottom + k <= 63; k++) {
            host.run("/fill 0 " + (bottom + k) + " " + k + " 0 " + (bottom + k + height - 1) + " " + k + " minecraft:air");
        }
        // Yaw 0 faces +z, up the staircase.
        host.run("/tp 0.5 " + bottom + " 0.5 0 0");
    }

    private void look(Vec3 at) {
        // Aims the eyes at the given point and keeps the player's x, z and height.
        Vec3 to = at.m_82546_(dev.m_146892_());
        double yaw = Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        double pitch = -Math.toDegrees(Math.atan2(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)));
        host.run(String.format(Locale.ROOT, "/tp 0.5 %.1f 0.5 %.4f %.4f", dev.m_20186_(), yaw, pitch));
    }

    private AlexEntity alex() {
        return (AlexEntity) dev.m_284548_().entities().stream().filter(e -> e instanceof AlexEntity).findFirst().orElse(null);
    }

    @Test
    void sheLeansOutBesideTheExitAndPullsBackOnceStaredAt() {
        stairs(56, 3);
        assertEquals("Alex is peeking round the edge of the exit.", answer(host, "/teststairwaypeek"));
        AlexEntity alex = alex();
        assertEquals(AlexEntity.ScenePose.PEEK, alex.getScenePose());
        float lean = alex.getLean();
        // Her lean must be between 30 and 60 degrees, to either side.
        assertTrue(Math.abs(lean) >= 30 && Math.abs(lean) <= 60, "lean " + lean);
        double aside = Math.abs(alex.m_20185_() - 0.5);
        // She stands 1.3 to 2.4 blocks off the stair line x=0.5, on top of the grass at 64.
        assertTrue(aside >= 1.3 && aside <= 2.4 && alex.m_20186_() == 64.0, "on the ground beside the exit: " + alex.m_20182_());

        // Stares straight at her head for 160 ticks. She neither leaves nor changes her lean.
        look(StairwayPeekController.headPoint(alex.m_20182_(), alex.m_146908_(), lean));
        host.run("/tick 160");
        assertFalse(alex.m_213877_(), "still watching while stared at");
        assertEquals(lean, alex.getLean());
        // Back at the bottom, facing down the mine, she is no longer watched.
        host.run("/tp 0.5 56 0.5 0 0");
        host.run("/tick 4");
        // Four ticks later she is part way back: less lean, but not yet zero.
        assertTrue(Math.abs(alex.getLean()) < Math.abs(lean) && alex.getLean() != 0, "pulling back: " + alex.getLean());
        assertTrue(host.run("/tick 5").contains("[remove] " + alex + " DISCARDED"));
    }

    @Test
    void comingWithinFiveBlocksMakesHerPullBackEvenUnseen() {
        stairs(56, 3);
        assertEquals("Alex is peeking round the edge of the exit.", answer(host, "/teststairwaypeek"));
        AlexEntity alex = alex();
        // A stone wall at z=8 hides her, so only distance can make her pull back.
        host.run("/fill -3 64 8 3 66 8 minecraft:stone");
        // At z=12.5 the player is six blocks off, outside the five-block radius.
        host.run("/tp 0.5 64 12.5 180 0");
        host.run("/tick 20");
        assertFalse(alex.m_213877_(), "behind the wall, six blocks off");
        // At z=10.5 the player is four blocks off, so she pulls back within 9 ticks even though
        // she is unseen.
        host.run("/tp 0.5 64 10.5 180 0");
        host.run("/tick 9");
        assertTrue(alex.m_213877_(), "behind the wall, four blocks off");
    }

    @Test
    void withoutAStaircaseOutOfTheMineThereIsNoPeek() {
        host.run("/tp 0.5 64 0.5 0 0");
        assertEquals("Stairway peek failed: ALREADY_UNDER_OPEN_SKY", answer(host, "/teststairwaypeek"));
        // A 2-high pocket with stone directly ahead at z=1 gives no first stair.
        host.run("/fill 0 50 0 0 51 0 minecraft:air");
        host.run("/tp 0.5 50 0.5 0 0");
        assertEquals("Stairway peek failed: STAIRS_BLOCKED_1_BLOCKS_AHEAD_AT_0_50_1", answer(host, "/teststairwaypeek"));
        // Stairs from 59 break the surface after only 3 blocks of climb. Four are needed.
        stairs(59, 2);
        assertEquals("Stairway peek failed: EXIT_ONLY_3_BLOCKS_UP_NEED_4", answer(host, "/teststairwaypeek"));
        // 2-high steps leave the exit too narrow for a hidden spot beside it.
        stairs(50, 2);
        assertTrue(answer(host, "/teststairwaypeek").startsWith("Stairway peek failed: NO_HIDDEN_SPOT_BESIDE_EXIT"), "too narrow to see her head");
        assertNull(alex());
    }
}
