package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A white-eyed cat or a chicken stands where the player sees it and stares at them until they come close, or a minute. */
class StaringEntityCommandsTest {
    /**
     * One staring entity per player: a second request answers ALREADY_ACTIVE.
     */
    private static final String STARING = "Something is staring at Dev.";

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

    private Entity only(String type) {
        // This throws when no entity of that type exists, so a missing spawn fails here.
        return dev.m_284548_().entities().stream().filter(e -> e.m_6095_().toString().equals(type)).findFirst().orElseThrow();
    }

    @Test
    void theWhiteEyedCatStaresAfterThePlayerAndIsGoneUpClose() {
        assertEquals(STARING, answer(host, "/teststaringcat"));
        Entity cat = only("alexhorror:white_eye_cat");
        // The player at z 0.5 faces +z, so the cat stands 12 blocks ahead, inside the 8-16 band of
        // NO_SPOT_IN_SIGHT.
        assertEquals("(0.5, 64.0, 12.5)", cat.m_20182_().toString(), "12 blocks ahead, in sight");
        host.run("/tp 8.5 64 4.5 0 0");
        host.run("/tick 1");
        // From the cat at x 0.5, z 12.5 to the player at x 8.5, z 4.5, dx is 8 and dz is -8, so
        // the yaw is atan2(-8, -8), -135 degrees.
        assertEquals(Math.toDegrees(Math.atan2(-8.0, -8.0)), cat.m_146908_(), 0.01, "turned after the player");
        assertEquals("(0.5, 64.0, 12.5)", cat.m_20182_().toString(), "and stays put");
        // Three blocks off is close enough for her to go within one tick.
        host.run("/tp 0.5 64 9.5 0 0");
        assertTrue(host.run("/tick 1").contains("[remove] " + cat + " DISCARDED"));
    }

    @Test
    void theStaringChickenMakesItsOwnSoundsAndIsGoneAfterAMinute() {
        assertEquals(STARING, answer(host, "/teststaringchicken"));
        LivingEntity chicken = (LivingEntity) only("minecraft:chicken");
        assertTrue(host.run("/tick 100").stream().anyMatch(l -> l.matches("\\[sound] alexhorror:chicken_idle[123] at 0 64 12")));
        chicken.m_6469_(dev.m_284548_().m_269111_().m_269075_(dev), 1.0F);
        assertTrue(host.output().stream().anyMatch(l -> l.matches("\\[sound] alexhorror:chicken_whenhitordies[12] at 0 64 12")));
        // Hitting it runs no tick: 100 + 1098 = 1198 ticks keep it, and 2 more reach 1200, one
        // minute.
        host.run("/tick 1098");
        assertFalse(chicken.m_213877_());
        assertTrue(host.run("/tick 2").contains("[remove] " + chicken + " DISCARDED"));
    }

    @Test
    void outOfSightOrAlreadyStaredAtThereIsNoOther() {
        assertEquals(STARING, answer(host, "/teststaring"));
        assertEquals("Staring entity failed: ALREADY_ACTIVE", answer(host, "/teststaring"));
        host.run("/join Sam");
        // Sam stands in a pocket only three blocks deep, so nothing 8-16 blocks ahead is open.
        host.run("/as Sam /tp 0.5 30 0.5 0 0");
        host.run("/fill 0 30 0 0 31 2 minecraft:air");
        assertEquals("Staring entity failed: NO_SPOT_IN_SIGHT (no open ground 8-16 blocks in front of you that you can see)",
                answer(host, "/teststaring Sam"));
    }
}
