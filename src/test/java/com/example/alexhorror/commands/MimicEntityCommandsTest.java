package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.entity.FakePlayerStalkerEntity;
import com.example.alexhorror.registry.ModEntities;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Herobrine cow in the cow farm and the fake copies of players. */
class MimicEntityCommandsTest {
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

    /**
     * Every entity of the given type in Dev's level, cast to that type.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return dev.m_284548_().entities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void aHerobrineCowShowsUpAmongTheCows() {
        host.run("/summon minecraft:cow 6.5 64 6.5");
        // A lone cow is not a cow farm. The second cow below makes one.
        assertTrue(answer(host, "/testherobreecow").startsWith("Herobree cow failed: NO_COW_FARM"));
        host.run("/summon minecraft:cow 8.5 64 6.5");
        assertEquals("A Herobrine cow is among the cows.", answer(host, "/testherobreecow"));
        Entity herobree = dev.m_284548_().entities().stream()
                .filter(e -> e.m_6095_() == ModEntities.HEROBREE_COW.get()).findFirst().orElseThrow();
        // The Herobrine cow must stand exactly on one of the two cows' block centres.
        assertTrue(herobree.m_20182_().toString().matches("\\((6|8)\\.5, 64\\.0, 6\\.5\\)"), "beside a cow: " + herobree.m_20182_());
    }

    @Test
    void aCopyOfAnotherPlayerHidesBehindCoverAndSlipsAwayWhenLookedAt() {
        // This must fail with NO_COVER before the wall is built and before Sam joins.
        assertTrue(answer(host, "/testfakestalker").startsWith("Stalker failed: NO_COVER"));

        host.run("/join Sam");
        host.run("/tp 0.5 64 0.5 0 0");
        // A wall two high and five wide, 15 blocks behind a player facing yaw 0.
        host.run("/fill -2 64 -15 2 65 -15 minecraft:stone");
        assertEquals("A copy of a player is hiding near Dev.", answer(host, "/testfakestalker"));
        FakePlayerStalkerEntity stalker = all(FakePlayerStalkerEntity.class).get(0);
        assertEquals("Sam", stalker.getPlayerName());
        // A ray from Dev's eyes to one block above the copy's feet must hit something, proving the
        // wall hides it.
        Vec3 chest = stalker.m_20182_().m_82520_(0, 1, 0);
        assertNotEquals(HitResult.Type.MISS, dev.m_284548_().m_45547_(new ClipContext(dev.m_146892_(), chest,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, dev)).m_6662_(), "hidden behind the wall: " + stalker.m_20182_());

        host.run("/tick 100");
        assertTrue(stalker.m_6084_(), "unseen, it stays");
        double before = stalker.m_20182_().m_82554_(dev.m_20182_());
        // Turning to yaw 180 faces the wall side. The copy notices on the next tick.
        host.run("/tp 0.5 64 0.5 180 0");
        List<String> lines = host.run("/tick 1");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[sound] alexhorror:fake_player_stalker_noticed at")), lines.toString());
        lines = host.run("/tick 30");
        assertTrue(stalker.m_213877_() && lines.contains("INFO alexhorror - [Stalker] player=Dev the copy slipped away"));
        // Before the sighting it sat about 15 blocks off; it must end more than 8 blocks farther
        // than that.
        assertTrue(stalker.m_20182_().m_82554_(dev.m_20182_()) > before + 8, "it ran away from the player");
    }

    @Test
    void aCopyOfAnotherPlayerShowsUpWandersAroundAndIsGone() {
        // At y 100 the command finds nowhere to put the copy.
        host.run("/tp 0.5 100 0.5 0 0");
        assertTrue(answer(host, "/testfakeplayer").startsWith("Fake player failed: NO_ROOM"));

        host.run("/join Sam");
        host.run("/tp 0.5 64 0.5 0 0");
        assertEquals("A copy of a player is wandering near Dev.", answer(host, "/testfakeplayer"));
        FakePlayerEntity copy = all(FakePlayerEntity.class).get(0);
        assertEquals("Sam", copy.getPlayerName());
        Vec3 shownAt = copy.m_20182_();
        // The copy must appear at least 15 blocks from the player.
        assertTrue(shownAt.m_82554_(dev.m_20182_()) >= 15, "some way off: " + shownAt);
        host.run("/attack 2");
        host.run("/tick 200");
        assertTrue(copy.m_6084_() && copy.m_20182_().m_82554_(shownAt) > 2, "a hit leaves it wandering: " + copy.m_20182_());
        // 200 plus 1001 ticks after it appeared, the copy wanders off on its own.
        List<String> lines = host.run("/tick 1001");
        assertTrue(copy.m_213877_() && lines.contains("INFO alexhorror - [FakePlayer] player=Dev the copy wandered off"));
        // Checks the whole run's output, not just the last tick batch.
        assertTrue(host.output().stream().noneMatch(l -> l.contains("[TheOneWhoStayed]")));
    }
}
