package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.AlexEntity;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alex placed in front of the player (plain, with a poppy, dark, both to compare), Alex stalking, and the horror summon. */
class AlexEntityCommandsTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // Yaw 0 faces +z, so "in front" is +z and "behind" is -z from z 0.5.
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Kept in the level's order; newest() and the compare checks rely on the latest spawned coming
     * last.
     */
    private List<AlexEntity> alexes() {
        return dev.m_284548_().entities().stream().filter(e -> e instanceof AlexEntity).map(e -> (AlexEntity) e).toList();
    }

    private AlexEntity newest() {
        List<AlexEntity> all = alexes();
        return all.get(all.size() - 1);
    }

    @Test
    void eachAlexStandsInFrontOfThePlayerFacingThem() {
        assertEquals("Alex stands in front of Dev.", answer(host, "/testalexspawn"));
        AlexEntity plain = newest();
        // 3 blocks ahead of z 0.5 is z 3.5, on the player's x and y.
        assertTrue(plain.m_20182_().m_82554_(new Vec3(0.5, 64, 3.5)) < 1.0E-6, "3 blocks ahead: " + plain.m_20182_());
        // The player looks along yaw 0, so facing back means a yaw of 180 or -180.
        assertEquals(180.0F, Math.abs(plain.m_146908_()), 0.01F, "facing the player");
        assertFalse(plain.isDarkVariant());

        assertEquals("Alex holds a poppy out to Dev.", answer(host, "/testalexpoppy"));
        assertEquals(Items.f_41940_, newest().m_6844_(EquipmentSlot.MAINHAND).m_41720_());
        assertEquals("Dark Alex stands in front of Dev.", answer(host, "/testdarkalex"));
        assertTrue(newest().isDarkVariant());

        assertEquals("Alex (left) and Dark Alex (right) stand in front of Dev.", answer(host, "/testalexcompare"));
        List<AlexEntity> all = alexes();
        // The compare adds two; facing +z the player's left is +x, so the plain one stands at x
        // 1.5 and the dark one at x -0.5, one block either side.
        AlexEntity left = all.get(all.size() - 2);
        AlexEntity right = all.get(all.size() - 1);
        assertTrue(!left.isDarkVariant() && Math.abs(left.m_20185_() - 1.5) < 1.0E-6
                && right.isDarkVariant() && Math.abs(right.m_20185_() + 0.5) < 1.0E-6,
                "plain on the left, dark on the right: " + left.m_20182_() + " " + right.m_20182_());
    }

    @Test
    void theStalkerFollowsAtADistanceAndIsGoneWhenLookedAt() {
        assertEquals("Alex is following Dev. Look at her and she is gone.", answer(host, "/testalexstalker"));
        AlexEntity alex = newest();
        // 20 blocks behind z 0.5 is z -19.5.
        assertTrue(alex.m_20182_().m_82554_(new Vec3(0.5, 64, -19.5)) < 1.0E-6, "20 blocks behind: " + alex.m_20182_());
        // Facing away from her at z 20.5 for 300 ticks, which is 15 seconds at 20 ticks a second,
        // lets her close in.
        host.run("/tp 0.5 64 20.5 0 0");
        host.run("/tick 300");
        assertEquals(12.0, alex.m_20270_(dev), 0.5, "she keeps 12 blocks off");
        assertFalse(alex.m_213877_());
        // Yaw 180 faces -z, toward her, and one tick is enough for her to be discarded.
        host.run("/tp 0.5 64 20.5 180 0");
        assertTrue(host.run("/tick 1").contains("[remove] " + alex + " DISCARDED"));
    }

    @Test
    void theHorrorSummonNeedsIntenseHorror() {
        assertEquals("Horror summon failed: INTENSE_HORROR_NOT_INSTALLED (this event needs the Intense Horror mod)",
                answer(host, "/testhorrorsummon"));
        assertTrue(alexes().isEmpty());
    }

    @Test
    void withNoRoomSheIsNotPlacedAndACompareIsAllOrNothing() {
        // Stone at x -1 fills only the dark one's spot at x -0.5, so the plain one is placed first
        // and then has to be removed.
        host.run("/fill -1 64 2 -1 70 5 minecraft:stone");
        assertEquals("Alex compare failed: NO_ROOM_IN_FRONT (needs standing room on solid ground 3 blocks in front of you)",
                answer(host, "/testalexcompare"));
        assertTrue(host.output().stream().anyMatch(l -> l.matches("\\[remove] alexhorror:alex#\\d+ DISCARDED")), "the plain one goes again");
        // Stone from x -1 to 2 also covers the single spot at x 0.5.
        host.run("/fill -1 64 2 2 70 5 minecraft:stone");
        assertTrue(answer(host, "/testalexspawn").startsWith("Alex spawn failed: "));
        // Stone from z -21 to -18 covers the stalker's spot at z -19.5.
        host.run("/fill -1 64 -21 2 70 -18 minecraft:stone");
        assertEquals("Alex stalker failed: NO_ROOM_BEHIND (needs standing room on solid ground 20 blocks behind you)",
                answer(host, "/testalexstalker"));
        assertTrue(alexes().stream().allMatch(AlexEntity::m_213877_) || alexes().isEmpty());
    }
}
