package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.DeformedAlexEntity;
import com.example.alexhorror.entity.HumanoidPetEntity;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Deformed Alex, returned pet, death save and humanoid dog commands: each acts on good input and answers its failure. */
class DeformedAlexCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * Passes only when one printed line is exactly Dev's system message with this reply, since
     * List.contains matches whole lines; on failure it shows all the output.
     */
    private List<String> says(String command, String reply) {
        List<String> out = host.run(command);
        assertTrue(out.contains("[system→Dev] " + reply), out.toString());
        return out;
    }

    /**
     * Returns the first entity in the m_129783_() level that is an instance of the type, so
     * subclasses count too; if there is none it throws and the test fails.
     */
    private <T> T only(Class<T> type) {
        return host.server().m_129783_().entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void gaitAndPlayDriveTheNearestDeformedAlex() {
        // Both subcommands refuse before anything is summoned, so the answers after the summon
        // come from that Deformed Alex.
        says("/deformedalex gait run", "No Deformed Alex within 48 blocks");
        says("/deformedalex play scream", "No Deformed Alex within 48 blocks");
        host.run("/summon alexhorror:deformed_alex 5 64 5");
        says("/deformedalex gait hunt_crawl", "Deformed Alex gait: hunt_crawl");
        assertEquals(DeformedAlexEntity.Gait.HUNT_CRAWL, only(DeformedAlexEntity.class).gait());
        says("/deformedalex play lunge", "Deformed Alex: lunge");
    }

    @Test
    void sightingAndReachStartHerScenes() {
        // At the start time this spot is neither a cave nor night; the /time set 18000 below is
        // what lets the second try start.
        says("/deformedalex sighting", "Deformed Alex scene failed: NOT_CAVE_OR_NIGHT (she appears in caves, or on the surface only at night)");
        host.run("/time set 18000");
        List<String> sighting = says("/deformedalex sighting", "Deformed Alex scene started");
        assertTrue(has(sighting, "[DeformedAlexSighting] player=Dev"), sighting.toString());
        // The sighting's Deformed Alex is killed and Dev is put back at a fixed spot and facing
        // before the reach scene.
        host.run("/kill @e[type=alexhorror:deformed_alex]");
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> reach = says("/deformedalex reach", "Deformed Alex scene started");
        assertTrue(has(reach, "[DeformedAlexReach] player=Dev"), reach.toString());
    }

    @Test
    void returnedPetBringsBackTheLastPetThatDied() {
        says("/returnedpet", "No dead pet remembered for you");
        host.run("/summon minecraft:wolf 100 64 0");
        host.run("/tame minecraft:wolf");
        host.run("/kill @e[type=minecraft:wolf]");
        List<String> back = says("/returnedpet", "Your dog came back");
        assertTrue(has(back, "[spawn] minecraft:wolf"), back.toString());
    }

    @Test
    void deathSaveResetGivesTheSavesBackAndNeedsAPlayer() {
        host.run("/give minecraft:diamond_sword");
        host.run("/kill");
        // The first /kill spends one save, so the second reports 2 of 2; after the reset, the next
        // death counts as 1 of 2 again.
        assertTrue(has(host.run("/kill"), "(2 of 2)"));
        host.run("/give minecraft:diamond_sword");
        says("/deathsavereset", "Alex will cheat death for you twice again");
        assertTrue(has(host.run("/kill"), "(1 of 2)"));
        host.run("/leave Dev");
        // With Dev gone, the command comes from the console and must refuse.
        assertTrue(host.run("/deathsavereset").contains("[console] This command must be run by a player."));
    }

    @Test
    void humanoidDogChargesOutOfTheTrees() {
        says("/humanoiddog", "It can't come from here (NO_TREES (no tree 12-40 blocks away with room beside its trunk))");
        // The trunk at x 20 is 19.5 blocks from Dev, within 12-40, so the dog spawns beside it at
        // 21 64 0, on the side away from Dev.
        host.run("/fill 20 64 0 20 67 0 minecraft:oak_log");
        host.run("/fill 19 68 -1 21 69 1 minecraft:oak_leaves");
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> coming = says("/humanoiddog", "It's coming");
        assertTrue(has(coming, "[spawn] alexhorror:humanoid_pet") && has(coming, " at 21 64 0"), "beside the trunk, far side: " + coming);
        HumanoidPetEntity dog = only(HumanoidPetEntity.class);
        assertEquals("wolf", dog.skin());
        // 100 ticks give it time to cover those 20 blocks and bite.
        assertTrue(has(host.run("/tick 100"), "[damage] Dev took"), "it charges and bites");
    }
}
