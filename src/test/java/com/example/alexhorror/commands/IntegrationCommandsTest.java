package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The integration test commands: each scene with its mod present (--other-mods), and each one's answer without it. */
class IntegrationCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    private void start(boolean otherMods) {
        // Every start puts Dev at 0.5 64 0.5 facing yaw 0, so the positions expected in each test
        // are fixed.
        host = Launcher.start(run, false, otherMods);
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Runs the line and checks that every text is among the lines it printed; returns them. */
    private List<String> expect(String line, String... texts) {
        List<String> out = host.run(line);
        for (String text : texts) {
            assertTrue(out.stream().anyMatch(printed -> printed.contains(text)), line + " should print " + text + ": " + out);
        }
        return out;
    }

    @Test
    void alexWarnsThePlayerToRunThenTheAnomalyChasesThemDown() {
        start(true);
        // Alex appears 6 blocks ahead at 0 64 6. After 60 ticks the anomaly replaces her 16 ahead,
        // and 30 ticks later it catches Dev and is removed.
        expect("/testanomalyrunwarning", "[spawn] alexhorror:alex", "at 0 64 6", "[sound] alexhorror:alex_tells_you_run",
                "[system→Dev] Anomaly Run Warning staged near Dev.");
        expect("/testanomalyrunwarning status", "[AnomalyRunWarning] installed=true active=1");
        expect("/tick 60", "[remove] alexhorror:alex", "[spawn] anomaly_rephased:a_happy", "at 0 64 16");
        expect("/tick 30", "[AnomalyRunWarning] caught player=Dev", "[remove] anomaly_rephased:a_happy");
        // Once Dev is caught the scene is over and can be staged again; a second staging while one
        // is active fails ALREADY_ACTIVE.
        expect("/testanomalyrunwarning", "staged near Dev.");
        expect("/testanomalyrunwarning Dev", "Anomaly Run Warning failed: ALREADY_ACTIVE");
        expect("/testanomalyrunwarning stop", "[remove] alexhorror:alex", "Anomaly Run Warning scenes stopped.");
        expect("/testanomalyrunwarning stop", "Anomaly Run Warning stop failed: NOTHING_ACTIVE");
    }

    @Test
    void aShadowPeeksFromBehindATreeAndSlipsAwayOnceStaredAt() {
        start(true);
        // Builds a tree with its trunk at 0 64-68 8 under a leaf canopy; the shadow peeks out
        // beside it at -1 64 9.
        host.run("/fill -2 67 6 2 69 10 minecraft:oak_leaves");
        host.run("/fill 0 64 8 0 68 8 minecraft:oak_log");
        expect("/testanomalytreepeek", "[spawn] anomaly_rephased:a_happy", "at -1 64 9", "[sound] alexhorror:anomalies_whispering",
                "Anomaly Shadow Tree Peek staged near Dev.");
        expect("/testanomalytreepeek status", "[AnomalyShadowTreePeek] installed=true active=1");
        // Facing away, at yaw 180, for 20 ticks prints nothing. Turning to yaw 6, toward the tree,
        // removes it within 10 ticks.
        host.run("/tp 0.5 64 0.5 180 0");
        assertTrue(host.run("/tick 20").isEmpty(), "it stays while not looked at");
        host.run("/tp 0.5 64 0.5 6 0");
        expect("/tick 10", "[remove] anomaly_rephased:a_happy");
        // Once it has slipped away nothing is active, so stop fails.
        expect("/testanomalytreepeek stop", "Anomaly Shadow Tree Peek stop failed: NOTHING_ACTIVE");
        expect("/testanomalytreepeek", "staged near Dev.");
        expect("/testanomalytreepeek stop", "[remove] anomaly_rephased:a_happy", "Anomaly Shadow Tree Peek scenes stopped.");
    }

    @Test
    void aStairwayLeadsDownTowardTheVoidAndIsGoneOnceThePlayerWalksAway() {
        start(true);
        // The stairs go one down for each step forward, from 0 63 2 to 0 48 17 (15 and 15), with
        // air kept above the steps, as at 0 51 17.
        expect("/testanomalyvoidstairway", "[block] 0 63 2 minecraft:deepslate", "[block] 0 48 17 minecraft:deepslate",
                "[block] 0 51 17 minecraft:air", "[sound] alexhorror:anomaly_alex_corrupted at 0 49 17",
                "Anomaly Void Stairway staged near Dev.");
        expect("/testanomalyvoidstairway status", "[AnomalyVoidStairway] installed=true active=1 players=[Dev]");
        // Once Dev is at z 40.5, the next tick restores the blocks (grass at the top, stone lower
        // down) and forgets Dev.
        host.run("/tp 0.5 64 40.5");
        expect("/tick 1", "[block] 0 63 2 minecraft:grass_block", "[block] 0 51 17 minecraft:stone");
        expect("/testanomalyvoidstairway status", "active=0 players=[]");
        host.run("/tp 0.5 64 0.5 0 0");
        expect("/testanomalyvoidstairway", "staged near Dev.");
        expect("/testanomalyvoidstairway stop", "[block] 0 63 2 minecraft:grass_block", "Anomaly Void Stairway scenes stopped.");
    }

    @Test
    void aChestInTheStairwaysPathKeepsItsContents() {
        start(true);
        // The chest at 0 55 10 lies on the stair line, 8 forward and 8 down. The same block entity
        // instance before and after shows it was never replaced.
        host.run("/setblock 0 55 10 minecraft:chest");
        ServerLevel level = host.server().m_129783_();
        BlockEntity chest = level.m_7702_(new BlockPos(0, 55, 10));
        expect("/testanomalyvoidstairway", "[block] 0 48 17 minecraft:deepslate", "Anomaly Void Stairway staged near Dev.");
        assertSame(chest, level.m_7702_(new BlockPos(0, 55, 10)), "the stairs pass the chest by");
        host.run("/tp 0.5 64 40.5");
        expect("/tick 1", "[block] 0 63 2 minecraft:grass_block");
        assertSame(chest, level.m_7702_(new BlockPos(0, 55, 10)), "the same chest, with what is in it");
    }

    @Test
    void theDarkSceneSendsAnAnomalyFromADarkSpotOrAnySpotWhenForced() {
        start(true);
        // In daylight there is no dark spot within 56 blocks. Force sends the anomaly to the given
        // radius instead, 20 blocks out at 0 64 -20.
        expect("/testanomalybridge", "Anomaly dark scene failed: NO_SPOT_WITHIN_56 (natural needs a dark spot)");
        expect("/testanomalybridge force 20 Dev", "[spawn] anomaly_rephased:a_happy", "at 0 64 -20", "[effect] Dev minecraft:darkness",
                "[sound→Dev] alexhorror:anomalies_whispering", "Anomaly dark scene triggered (force, radius=20).");
        // The sign comes one tick later, at 0 64 -2.
        expect("/tick 1", "[sign] 0 64 -2 The anomaly is | here.");
        host.run("/time set 18000");
        // At night the natural scene finds a spot at the full radius, 0 64 -56.
        expect("/testanomalybridge", "at 0 64 -56", "Anomaly dark scene triggered (natural, radius=56).");
    }

    @Test
    void aCircleOfSpiritsStandsRoundThePlayerInAnOpenField() {
        start(true);
        // Eight spirits stand round Dev, one 7 blocks away at 7 64 0; they stay 300 ticks (15 s)
        // and all eight go on the 301st.
        List<String> circle = expect("/testspirits", "Spirit circle triggered! (if you're in a valid open area)", "at 7 64 0");
        assertTrue(circle.stream().filter(line -> line.startsWith("[spawn] whispering_spirits:whispering_spirit")).count() == 8, circle.toString());
        assertTrue(host.run("/tick 300").isEmpty(), "they stand for 15 s");
        assertTrue(host.run("/tick 1").stream().filter(line -> line.startsWith("[remove] whispering_spirits")).count() == 8);
    }

    @Test
    void theForestLosesEveryLeafAtOnceAndLightningStrikesItsTreetops() {
        start(false);
        // Leaves span -8 to 8 over two trunks topped at y 68 and 67. Each treetop is struck one
        // block above its top log, 10 ticks apart.
        host.run("/fill -8 67 6 8 69 10 minecraft:oak_leaves");
        host.run("/fill 0 64 8 0 68 8 minecraft:oak_log");
        host.run("/fill 5 64 8 5 67 8 minecraft:oak_log");
        List<String> cut = expect("/testleaflessgrovelightning", "[block] -8 69 10 minecraft:air",
                "[LeaflessGrove] player=Dev leaves=", "treetops=2", "Leafless Grove lightning triggered! Treetops are being struck.");
        // All leaves go in the one command, and no printed line puts oak leaves back.
        assertTrue(cut.stream().noneMatch(line -> line.contains("oak_leaves")), cut.toString());
        expect("/tick 10", "[spawn] minecraft:lightning_bolt", "at 0 69 8");
        expect("/tick 10", "at 5 68 8");
        host.run("/tick 10");
        // With every leaf within 24 blocks gone, a second run finds no forest.
        expect("/testleaflessgrovelightning", "Leafless Grove lightning failed: NO_FOREST_NEARBY (no leaves within 24 blocks)");
    }

    @Test
    void billysSleepSceneIsArmedReportedAndThePaleDemonDragsOnCommand() {
        start(true);
        expect("/testfromthecavesbillysleep", "From the Caves Billy sleep event armed for Dev.");
        expect("/testfromthecavesbillysleep status", "[FromTheCavesBillySleep] loaded=true active=0 armed=1");
        expect("/testfromthecavesbillysleep drag", "[spawn] from_the_caves:fromthecavesshadow", "The Pale Demon grabbed Dev");
    }

    @Test
    void withoutTheirModsEachAnswersNotInstalled() {
        start(false);
        expect("/testspirits", "[system→Dev] Whispering Spirits mod is not loaded!");
        expect("/testanomalybridge force", "Anomaly dark scene failed: ANOMALY_NOT_INSTALLED (needs The Anomaly)");
        expect("/testanomalyrunwarning", "Anomaly Run Warning failed: ANOMALY_NOT_INSTALLED");
        expect("/testanomalytreepeek", "Anomaly Shadow Tree Peek failed: ANOMALY_NOT_INSTALLED");
        expect("/testanomalyvoidstairway", "Anomaly Void Stairway failed: ANOMALY_NOT_INSTALLED");
        expect("/testanomalyvoidstairway status", "[AnomalyVoidStairway] installed=false active=0");
        expect("/testanomalyrunwarning status", "[AnomalyRunWarning] installed=false");
        expect("/testanomalytreepeek status", "[AnomalyShadowTreePeek] installed=false");
        expect("/testfromthecavesbillysleep", "From the Caves Billy sleep event failed: FROM_THE_CAVES_NOT_LOADED");
        expect("/testfromthecavesbillysleep drag", "Pale Demon drag failed: FROM_THE_CAVES_NOT_LOADED");
        expect("/testfromthecavesbillysleep status", "[FromTheCavesBillySleep] loaded=false");
    }

    @Test
    void withTheirModsTheScenesAnswerWhereTheyCannotRun() {
        start(true);
        // At y 30 inside stone, each scene gives its own reason not to run.
        host.run("/tp 0.5 30 0.5 0 0");
        expect("/testanomalyrunwarning", "Anomaly Run Warning failed: NO_ROOM_AHEAD");
        expect("/testanomalytreepeek", "Anomaly Shadow Tree Peek failed: NO_TREE_NEARBY");
        expect("/testanomalyvoidstairway", "Anomaly Void Stairway failed: NOT_ON_GROUND");
        expect("/testanomalybridge force 4 Dev", "Anomaly dark scene failed: NO_SPOT_WITHIN_4");
        expect("/testspirits", "Spirit circle failed: NOT_IN_OPEN_FIELD");
        // A three-high pocket at y -58 to -60 gives room to stand, but the stairway has no room
        // below it.
        host.run("/fill 0 -60 0 0 -58 0 minecraft:air");
        host.run("/tp 0.5 -60 0.5 0 0");
        expect("/testanomalyvoidstairway", "Anomaly Void Stairway failed: NO_ROOM_BELOW");
    }
}
