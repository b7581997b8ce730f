package com.example.alexhorror.integration;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Pale Demon of From the Caves drags a player straight down and the shaft closes; Alex remembers it with signs. */
class PaleDemonTest {
    private static final String DRAGGED = "the pale demon dragged the player underground earlier";

    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    private void start(boolean fromTheCaves) {
        host = Launcher.start(run, false, fromTheCaves);
        // A 5 by 3 by 5 pocket around the player at y 40.
        host.run("/fill -2 40 -2 2 42 2 minecraft:air");
        host.run("/tp 0.5 40 0.5 0 0");
        dev = host.server().m_6846_().m_11255_("Dev");
    }

    @AfterEach
    void stop() {
        // dragDepthRules never starts a host, so this can be null.
        if (host != null) {
            host.stop();
        }
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private String block(int x, int y, int z) {
        return host.server().m_129783_().m_8055_(new BlockPos(x, y, z)).toString();
    }

    @Test
    void theDemonDragsThePlayerDownThenTheShaftAboveClosesAndLaterASignRemembersIt() {
        start(true);
        assertEquals("The Pale Demon grabbed Dev", answer(host, "/testfromthecavesbillysleep drag"));
        // A drag started by this command is remembered as staged by Alex.
        assertTrue(has(host.output(), "[PaleDemonDrag] started player=Dev fromY=40") && has(host.output(), "[spawn] from_the_caves:fromthecavesshadow")
                && has(host.output(), "[PaleDemonMemory] player=Dev encounter=DRAGGED stagedByAlex=true"), host.output().toString());
        assertEquals("Pale Demon drag failed: ALREADY_DRAGGING", answer(host, "/testfromthecavesbillysleep drag"));
        List<String> down = host.run("/tick 90");
        // Within 90 ticks the drag ends, the shadow goes, and the block under the start, 0 39 0,
        // is opened.
        assertTrue(has(down, "[PaleDemonDrag] reached player=Dev") && has(down, "[remove] from_the_caves:fromthecavesshadow")
                && has(down, "[block] 0 39 0 minecraft:air"), down.toString());
        int y = dev.m_146904_();
        // From y 40 a drop of 8 to 20 blocks lands between y 20 and 32.
        assertTrue(y >= 20 && y <= 32, "dropped 8 to 20 blocks: " + y);
        host.run("/tick 40");
        // 40 ticks later the player keeps two blocks of air, stone closes the shaft above the
        // head, and 0 39 0 is stone again.
        assertEquals(List.of("minecraft:stone", "minecraft:air", "minecraft:air"), List.of(block(0, y + 2, 0), block(0, y + 1, 0), block(0, y, 0)));
        assertEquals("minecraft:stone", block(0, 39, 0));

        host.run("/tp 0.5 64 0.5 0 0");
        // The player is moved away first, so the first facts are the ones kept from the drag.
        assertTrue(PaleDemonMemory.facts(dev, "was that the pale demon?").containsAll(List.of(DRAGGED, "the pale demon really exists in this world")));
        List<String> later = host.run("/tick 1800");
        // Within 1800 ticks a follow-up sign appears at 0 64 -2, behind the player facing +z.
        assertTrue(has(later, "follow_up player=Dev encounter=DRAGGED line='the pale one found you' placed=true")
                && has(later, "[sign] 0 64 -2"), later.toString());
        // This denial is given only for grabs Alex did not stage.
        assertFalse(PaleDemonMemory.facts(dev, null).contains("alex did not cause the pale demon's attack"), "Alex sent this one");
    }

    @Test
    void aGrabAlexDidNotStageIsOwnedUpToAndADiggerComingForThePlayerIsAnnounced() {
        start(true);
        host.run("/tp 0.5 64 0.5 0 0");
        host.run("/summon from_the_caves:fromthecavesshadow 0.5 64 1.5");
        Entity demon = host.server().m_129783_().entities().get(0);
        // These tags stand for a grab and a bed scare set up by From the Caves, which Alex did not
        // stage, so both are remembered with stagedByAlex=false.
        demon.getPersistentData().m_128379_("deepdark_grabbing", true);
        dev.getPersistentData().m_128379_("bedScareEnabled", true);
        dev.getPersistentData().m_128379_("bedScareSpawned", true);
        dev.getPersistentData().m_128362_("bedScareEntityUUID", UUID.nameUUIDFromBytes(new byte[] {1}));
        List<String> grabbed = host.run("/tick 20");
        assertTrue(has(grabbed, "[PaleDemonMemory] player=Dev encounter=DRAGGED stagedByAlex=false")
                && has(grabbed, "[PaleDemonMemory] player=Dev encounter=BED stagedByAlex=false"), grabbed.toString());
        assertTrue(PaleDemonMemory.facts(dev, null).containsAll(List.of("the pale demon is near the player right now", DRAGGED,
                "the pale demon appeared in a hole under the player's bed earlier", "alex did not cause the pale demon's attack")));
        // Twenty more ticks with the same demon bring no new encounter line.
        assertFalse(has(host.run("/tick 20"), "[PaleDemonMemory] player=Dev encounter="), "each demon is remembered once");
        demon.m_146870_();

        host.run("/summon from_the_caves:fromthecaveswallfull 0.5 64 12.5");
        Entity digger = host.server().m_129783_().entities().get(0);
        digger.getPersistentData().m_128379_("isDigger", true);
        digger.getPersistentData().m_128362_("targetUUID", dev.m_20148_());
        List<String> digging = host.run("/tick 20");
        // A digger aimed at Dev is announced by a sign mentioning the pale demon.
        assertTrue(has(digging, "[block] 0 64 -2 minecraft:oak_sign") && has(digging, "pale demon"), digging.toString());
        assertTrue(PaleDemonMemory.facts(dev, null).contains("the pale demon is digging toward the player right now"));
    }

    @Test
    void dragDepthRules() {
        // The target is the greater of the start minus 8 minus the fourth argument and the floor
        // plus the third. Here -32 - 8 - 12 = -52 is below -64 + 30 = -34, so -34. Next, 64 - 20 =
        // 44. Last, -31 - 48 = -79 is held to the floor, -64.
        assertEquals(-64 + 30, FromTheCavesBillySleepController.dragTargetY(-32, -64, 30, 12), "deep: above the floor");
        assertEquals(64 - 8 - 12, FromTheCavesBillySleepController.dragTargetY(64, -64, 30, 12), "8 to 20 blocks down");
        assertEquals(-64, FromTheCavesBillySleepController.dragTargetY(-31, -64, 0, 40), "never below the floor");
    }

    @Test
    void withoutFromTheCavesThereIsNoDemonAndNothingToRemember() {
        start(false);
        assertEquals("Pale Demon drag failed: FROM_THE_CAVES_NOT_LOADED", answer(host, "/testfromthecavesbillysleep drag"));
        // Without the mod, even a question about the demon yields no facts.
        assertEquals(List.of(), PaleDemonMemory.facts(dev, "the pale demon took me"));
    }
}
