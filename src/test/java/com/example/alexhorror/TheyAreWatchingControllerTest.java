package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nearby vanilla mobs turn their heads to the nearest player; tier 3 takes in farther ones and lasts longer. */
class TheyAreWatchingControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // Dev stands at x 0.5. Mobs are summoned on the same z, so a mob at x 10.5 is 10 blocks
        // east.
        host.run("/tp 0.5 64 0.5");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private Mob mob(String type, double x) {
        host.run("/summon " + type + " " + x + " 64 0.5");
        // The mob is found by its exact x, so two summons must never share one.
        return (Mob) dev.m_284548_().entities().stream().filter(e -> e.m_20185_() == x).findFirst().orElseThrow();
    }

    @Test
    void tier2WatchesCloseMobsFor10sAndTier3FartherOnesFor30s() {
        Mob near = mob("minecraft:wolf", 10.5);
        Mob far = mob("minecraft:cat", 40.5);
        assertTrue(answer(host, "/testtheyarewatching").startsWith("They're All Watching (tier 2) triggered!"));
        host.run("/tick 1");
        // A yaw of 90 faces west (toward -x), which is toward Dev from the east.
        assertEquals(90.0F, near.m_6080_(), 0.01F, "the wolf to the east looks west at Dev");
        assertEquals(0.0F, far.m_6080_(), "the cat 40 blocks off is beyond tier 2");
        List<String> lines = host.run("/tick 200");
        // Tier 2 lasts 10 s = 200 ticks, so it has ended by the 201st tick.
        assertTrue(lines.contains("INFO alexhorror - [TheyAreWatching] player=Dev tier=2 ended"), lines.toString());

        assertTrue(answer(host, "/testtheyarewatching tier3").startsWith("They're All Watching (tier 3) triggered!"));
        host.run("/tick 1");
        assertEquals(90.0F, far.m_6080_(), 0.01F, "tier 3 reaches the cat");
        // Tier 3 lasts 30 s = 600 ticks: not ended after 501, ended by 601.
        assertTrue(host.run("/tick 500").stream().noneMatch(line -> line.contains("ended")));
        assertTrue(host.run("/tick 100").contains("INFO alexhorror - [TheyAreWatching] player=Dev tier=3 ended"));
    }

    @Test
    void withNoVanillaMobNearbyNobodyWatches() {
        host.run("/summon alexhorror:alex 5.5 64 0.5");
        mob("minecraft:wolf", 30.5);
        // Only vanilla mobs within 24 blocks count.
        assertTrue(answer(host, "/testtheyarewatching").startsWith("They're All Watching failed: NO_MOBS_NEARBY "),
                "Alex is not a vanilla mob and the wolf is beyond 24 blocks");
    }
}
