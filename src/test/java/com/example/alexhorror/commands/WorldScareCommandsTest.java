package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.IronGolem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The burning base (the /testabandonedbase command) and the haunted iron golem. */
class WorldScareCommandsTest {
    private static final String BURNING = "The base round Dev's bed is burning.";

    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String start) {
        return lines.stream().anyMatch(l -> l.startsWith(start));
    }

    /** A bed at 0 64 0, slept in by the current player, inside a hut of {@code wall} 5 by 5 inside. */
    private void hut(String wall) {
        // Walls 7 by 7 and three high are hollowed to leave a 5 by 5 room, with the bed in the
        // middle.
        host.run("/fill -3 64 -3 3 66 3 " + wall);
        host.run("/fill -2 64 -2 2 66 2 minecraft:air");
        host.run("/setblock 0 64 0 minecraft:white_bed");
        // Sleeping ties the bed to the player, which the event searches for; Sam, who never slept,
        // gets NO_BED. Waking leaves the player awake for the event.
        host.run("/sleep 0 64 0");
        host.run("/wake");
    }

    @Test
    void theBaseRoundTheBedBurnsWithALaughAndASignOncePerWorld() {
        host = Launcher.start(run, false);
        hut("minecraft:oak_planks");
        assertEquals(BURNING, answer(host, "/testabandonedbase"));
        List<String> all = host.output();
        long fires = all.stream().filter(l -> l.startsWith("[block]") && l.endsWith("minecraft:fire")).count();
        // The plank walls hold 24 columns of 3 blocks, so more than 20 fires shows the burn
        // follows the walls.
        assertTrue(fires > 20, "fire along the plank walls: " + fires);
        // 0 64 2 is the inner cell beside the south wall; the bed cell itself must stay unlit.
        assertTrue(all.contains("[block] 0 64 2 minecraft:fire") && !all.contains("[block] 0 64 0 minecraft:fire"),
                "beside the wall, not on the bed");
        String sign = all.stream().filter(l -> l.startsWith("[sign]")).findFirst().orElseThrow();
        assertTrue(sign.contains("burned fast") || sign.contains("had to be"));
        // The sign line reads "[sign] x y z | text"; the cut keeps only the position.
        String at = sign.substring("[sign] ".length(), sign.indexOf(" |")).strip();
        assertFalse(all.contains("[block] " + at + " minecraft:fire"), "the sign stands where no fire was lit: " + sign);
        assertTrue(all.contains("[sound→Dev] alexhorror:alex_laugh_burning_base"));

        // By default the base burns once per world.
        assertTrue(answer(host, "/testabandonedbase").startsWith("Burning base failed: ALREADY_BURNED"));
    }

    @Test
    void theBurningBaseAnswersItsConfigAMissingBedAndNothingToBurn() throws IOException {
        Path config = run.resolve("config/Herobree (The other Alex)-common.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[burning_base_event]\nenabled = false\n");
        host = Launcher.start(run, false);
        hut("minecraft:oak_planks");
        assertTrue(answer(host, "/testabandonedbase").startsWith("Burning base failed: BURNING_BASE_DISABLED"));
        // Each config is written before a fresh start, so this host is stopped before the file
        // changes.
        host.stop();

        Files.writeString(config, "[burning_base_event]\nenabled = true\nonce_per_world = false\n");
        host = Launcher.start(run, false);
        host.run("/join Sam");
        assertTrue(answer(host, "/testabandonedbase Sam").startsWith("Burning base failed: NO_BED"));
        hut("minecraft:stone");
        // Stone walls leave nothing to burn, even with a bed.
        assertTrue(answer(host, "/testabandonedbase").startsWith("Burning base failed: NOTHING_TO_BURN"));
        hut("minecraft:oak_planks");
        assertEquals(BURNING, answer(host, "/testabandonedbase"));
        // The hut is rebuilt to replace the walls and bed the first burn used.
        hut("minecraft:oak_planks");
        assertEquals(BURNING, answer(host, "/testabandonedbase"), "once_per_world = false: it can burn again");
    }

    @Test
    void theGolemFollowsStaresThenRushesAndIsGone() {
        host = Launcher.start(run, false);
        ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
        // A one-by-two pocket at y 30 has no room for a golem.
        host.run("/fill 0 30 0 0 31 0 minecraft:air");
        host.run("/tp 0.5 30 0.5 0 0");
        assertTrue(answer(host, "/testhauntedgolem").startsWith("Haunted iron golem failed: NO_ROOM_FOR_GOLEM"));

        host.run("/tp 0.5 64 0.5 0 0");
        assertEquals("An iron golem is following Dev.", answer(host, "/testhauntedgolem"));
        IronGolem golem = (IronGolem) dev.m_284548_().entities().stream()
                .filter(e -> e instanceof IronGolem).findFirst().orElseThrow();
        // It appears 16 blocks behind the player, who faces +z.
        assertEquals("(0.5, 64.0, -15.5)", golem.m_20182_().toString(), "behind the player");
        host.run("/tick 150");
        double kept = golem.m_20182_().m_82554_(dev.m_20182_());
        // After 150 ticks it keeps about six blocks off, between 5.5 and 6.2.
        assertTrue(kept > 5.5 && kept <= 6.2, "follows at a few blocks: " + kept);
        assertTrue(has(host.run("/tick 50"), "INFO alexhorror - [HauntedIronGolem] player=Dev phase=STARE"));
        String staring = golem.m_20182_().toString();
        host.run("/tp 3.5 64 0.5 0 0");
        // For 59 ticks after the player moves it stays in place; 30 more start the rush.
        host.run("/tick 59");
        assertEquals(staring, golem.m_20182_().toString(), "stands and stares");
        // The head yaw uses the same atan2(-dx, dz) rule, from the golem to the player at x 3.5, z
        // 0.5.
        float toDev = (float) Math.toDegrees(Math.atan2(-(3.5 - golem.m_20185_()), 0.5 - golem.m_20189_()));
        assertEquals(toDev, golem.m_6080_(), 0.01F, "its head on the player");
        List<String> lines = host.run("/tick 30");
        assertTrue(has(lines, "INFO alexhorror - [HauntedIronGolem] player=Dev phase=RUSH"));
        assertTrue(golem.m_213877_() && has(lines, "INFO alexhorror - [HauntedIronGolem] player=Dev the golem rushed and is gone"));
        assertFalse(golem.m_20182_().m_82554_(dev.m_20182_()) > 2.0, "it reached the player");
    }
}
