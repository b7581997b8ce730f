package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mining test commands at the console: each acts on good input and answers its failure. */
class MiningCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false, true);
        host.run("/tick 1"); // a scene left from another test ends
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Substring match anywhere, unlike says, which needs the exact system line.
     */
    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Says the line to Dev, or fails with what was printed. */
    private List<String> says(String command, String reply) {
        List<String> out = host.run(command);
        assertTrue(out.contains("[system→Dev] " + reply), out.toString());
        return out;
    }

    @Test
    void ghostMiningDigsThroughTheTunnelWallBesideThePlayer() {
        // Before the tunnel is carved the player is not deep enough, so this must fail with
        // NOT_UNDERGROUND.
        says("/testghostmining", "Ghost mining failed: NOT_UNDERGROUND (needs rock overhead, 6+ blocks below the surface)");
        // Carves a one-wide, two-high tunnel along z at x 0, y 30-31, from z -10 to 10.
        host.run("/fill 0 30 -10 0 31 10 minecraft:air");
        host.run("/tp 0.5 30 0.5 180 0");
        says("/testghostmining", "Ghost mining triggered! (Adapts to tunnels vs open caves)");
        List<String> dig = host.run("/tick 200");
        List<String> blocks = dig.stream().filter(line -> line.startsWith("[block]")).toList();
        // Digging starts five blocks into the wall at x 5, head block before feet. Five columns of
        // two give ten blocks, so index 9 is the feet block at x 1.
        assertEquals(List.of("[block] 5 31 0 minecraft:air", "[block] 5 30 0 minecraft:air", "[block] 4 31 0 minecraft:air"),
                blocks.subList(0, 3), "from five blocks into the right-hand wall, head then feet");
        assertEquals("[block] 1 30 0 minecraft:air", blocks.get(9), "through to the player's side");
        // Three pick-hit lines come before the first break, so it sits at index 3.
        assertEquals(3, dig.indexOf("[block] 5 31 0 minecraft:air"), "three pick hits first: " + dig);
        assertTrue(dig.get(0).equals("[sound] minecraft:block.stone.hit at 5 31 0"), dig.toString());
    }

    @Test
    void ghostMiningInAnOpenCaveBreaksOutOfAWallFurtherAway() {
        // A 13x3x13 room makes an open cave. The wall face at x 7 is dug from 11 inward.
        host.run("/fill -6 30 -6 6 32 6 minecraft:air");
        host.run("/tp 0.5 30 0.5 180 0");
        says("/testghostmining", "Ghost mining triggered! (Adapts to tunnels vs open caves)");
        assertTrue(has(host.output(), "[GhostMining] started player=Dev mode=open_cave from=11 31 0 to=7 30 0"), host.output().toString());
        List<String> dig = host.run("/tick 200");
        assertTrue(has(dig, "[block] 7 30 0 minecraft:air") && has(dig, "[GhostMining] done player=Dev"), dig.toString());

        // Bedrock fills 7 to 11 blocks out on all four sides, so no wall has the five solid blocks
        // needed behind its face.
        host.run("/fill 7 30 -1 11 31 1 minecraft:bedrock");
        host.run("/fill -11 30 -1 -7 31 1 minecraft:bedrock");
        host.run("/fill -1 30 -11 1 31 -7 minecraft:bedrock");
        host.run("/fill -1 30 7 1 31 11 minecraft:bedrock");
        says("/testghostmining",
                "Ghost mining failed: NO_WALL_TO_DIG (open cave: needs a wall 3-14 blocks away with 5 solid blocks, 2 high, behind its face)");
    }

    @Test
    void mirroredMiningEchoesTheNextBlockMinedFromBehindOnce() {
        host.run("/fill 0 30 -10 0 31 10 minecraft:air");
        host.run("/tp 0.5 30 0.5 180 0");
        says("/testmirroredmining", "Mirrored mining debug armed for 2 seconds. Start mining now.");
        // Mines the solid block just past the tunnel's end at z -11.
        host.run("/break 0 30 -11");
        says("/testmirroredmining", "Mirrored mining failed: ALREADY_ECHOING");
        // Each echo reaches Dev as a packet: three hit sounds and then one break sound, four in
        // all.
        List<String> echo = host.run("/tick 30").stream().filter(line -> line.startsWith("[packet→Dev]")).toList();
        assertEquals(4, echo.size(), echo.toString());
        assertTrue(echo.get(0).startsWith("[packet→Dev] ClientboundSoundPacket[sound=minecraft:block.stone.hit, source=BLOCKS, at=0 32 6"), echo.toString());
        assertTrue(echo.get(3).startsWith("[packet→Dev] ClientboundSoundPacket[sound=minecraft:block.stone.break"), echo.toString());

        host.run("/break 0 31 -11");
        // Re-armed, then 41 ticks pass the 40-tick (2 s) window before anything is mined.
        host.run("/testmirroredmining");
        host.run("/tick 41");
        host.run("/break 0 30 -12");
        assertFalse(has(host.run("/tick 30"), "[packet→Dev]"), "armed for two seconds only");
    }

    @Test
    void caveFindPutsAlexInTheCaveUntilShesFound() {
        says("/testcavefind", "Failed to trigger Cave Find: NOT_IN_CAVE (needs rock overhead, 6+ blocks below the surface)");
        host.run("/fill -10 30 -10 10 33 10 minecraft:air");
        host.run("/tp 0.5 30 0.5 180 0");
        // Facing yaw 180, the player has Alex spawn behind them at z 10.
        List<String> started = says("/testcavefind", "Cave Find event triggered!");
        assertTrue(has(started, "[spawn] alexhorror:cave_find_alex") && has(started, " at 0 30 10"), "behind the player: " + started);
        says("/testcavefind", "Failed to trigger Cave Find: ALREADY_ACTIVE");
        assertFalse(has(host.run("/tick 100"), "[remove]"));
        // Turning to yaw 0 faces her, so the next tick counts her as found and removes her.
        host.run("/tp 0.5 30 0.5 0 0");
        List<String> found = host.run("/tick 1");
        assertTrue(has(found, "[remove] alexhorror:cave_find_alex") && has(found, "[CaveFind] ended player=Dev found=true"), found.toString());

        says("/testcavefind", "Cave Find event triggered!");
        // Yaw 90 looks to the side. 1200 ticks (a minute at 20 per second) let her leave unfound.
        host.run("/tp 0.5 30 0.5 90 0");
        assertTrue(has(host.run("/tick 1200"), "[CaveFind] ended player=Dev found=false"), "unfound, she leaves after a minute");
    }

    @Test
    void stripMiningTrapStartsAloneAndReportsItsStatus() {
        // At the surface the trap must refuse with TOO_HIGH.
        says("/teststripminingtrap", "Strip-Mining Trap failed: TOO_HIGH");
        host.run("/fill 0 30 -10 0 31 30 minecraft:air");
        host.run("/tp 0.5 30 0.5 180 0");
        // The solo argument is needed to start with no companion.
        says("/teststripminingtrap solo", "Strip-Mining Trap event triggered (solo debug companion bypass).");
        says("/teststripminingtrap", "Strip-Mining Trap failed: ALREADY_ACTIVE");
        says("/teststripminingtrap status", "[StripMiningTrap] active=1 cooldowns=0 caveDwellerLoaded=true anomalyLoaded=true deepVoidLoaded=false");
    }

    @Test
    void stairwayPeekAndCrawlingTunnelStartWhereTheyFit() {
        says("/teststairwaypeek", "Stairway peek failed: ALREADY_UNDER_OPEN_SKY");
        says("/testcrawlingtunnel", "Crawling Tunnel failed: NO_ONE_BLOCK_TUNNEL");
        // Each step k is one block higher and one block further along z, three blocks of air tall.
        // It climbs from y 56 toward the surface at 63.
        for (int k = 0; 56 + k <= 63; k++) {
            host.run("/fill 0 " + (56 + k) + " " + k + " 0 " + (58 + k) + " " + k + " minecraft:air");
        }
        host.run("/tp 0.5 56 0.5 0 0");
        List<String> peek = says("/teststairwaypeek", "Alex is peeking round the edge of the exit.");
        assertTrue(has(peek, "[spawn] alexhorror:alex"), peek.toString());

        // A one-high tunnel 13 blocks long along x at y 50.
        host.run("/fill -12 50 0 0 50 0 minecraft:air");
        host.run("/tp 0.5 50 0.5 270 0");
        List<String> crawl = says("/testcrawlingtunnel", "Crawling Tunnel event triggered!");
        assertTrue(has(crawl, "[CrawlingTunnel] started player=Dev"), crawl.toString());
    }
}
