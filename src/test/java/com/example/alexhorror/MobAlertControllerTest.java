package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A monster already 24-64 blocks off turns on the player and comes for them; nearer and farther ones are left be. */
class MobAlertControllerTest {
    private static final String ALERTED = "Mob Alert event triggered! Existing hostile mob(s) were pointed at the target.";

    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private Mob zombieAt(double x) {
        // The zombies are looked up by their exact summoned x, before any tick lets them move.
        return (Mob) dev.m_284548_().entities().stream().filter(e -> e.m_20185_() == x).findFirst().orElseThrow();
    }

    @Test
    void theDistantZombieTurnsOnThePlayerAndWalksUp() {
        // The zombies stand 10, 40 and 80 blocks away. Only 40 lies inside the 24 to 64 band.
        host.run("/summon minecraft:zombie 10.5 64 0.5");
        host.run("/summon minecraft:zombie 40.5 64 0.5");
        host.run("/summon minecraft:zombie 80.5 64 0.5");
        Mob near = zombieAt(10.5), far = zombieAt(40.5), tooFar = zombieAt(80.5);
        assertEquals(ALERTED, answer(host, "/testmobalert"));
        // 40.5 minus the player's 0.5 gives distance=40.0.
        assertTrue(host.output().stream().anyMatch(line -> line.contains("[MobAlert] player=Dev mob=" + far + " distance=40.0")));
        assertEquals(dev, far.m_5448_());
        assertNull(near.m_5448_());
        assertNull(tooFar.m_5448_());
        host.run("/tick 100");
        // Walking toward the player for 100 ticks brings it from x=40.5 to under 15.
        assertTrue(far.m_20185_() < 15.0, "it walked 100 ticks toward the player: x=" + far.m_20185_());
        // The out-of-range zombie has not moved at all.
        assertEquals(80.5, tooFar.m_20185_());
    }

    @Test
    void withNoMonsterFarOffOrOnlyOneAlreadyComingNothingIsAlerted() {
        assertTrue(answer(host, "/testmobalert").startsWith("Failed to trigger Mob Alert: NO_DISTANT_MONSTER"));
        host.run("/summon minecraft:zombie 30.5 64 0.5");
        assertEquals(ALERTED, answer(host, "/testmobalert"));
        // The only in-range zombie already targets the player, so it no longer counts as a
        // candidate.
        assertTrue(answer(host, "/testmobalert").startsWith("Failed to trigger Mob Alert: NO_DISTANT_MONSTER"), "it already comes");
    }
}
