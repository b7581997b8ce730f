package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.FakePlayerMinerEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The strip-mining trap: Alex behind, a wall and its sign ahead, the Cave Dweller, the miner, the lane out, the End. */
class StripMiningTrapControllerTest {
    /**
     * Captures the x of the escape lane's far end. The lane runs along y=30, z=2, with five
     * torches.
     */
    private static final Pattern ESCAPE_END = Pattern.compile("stage=escape_opened .* escapeEnd=(-?\\d+) 30 2 torchesPlaced=5");

    private static final String STARTED = "Strip-Mining Trap event triggered.";
    private static final String FAILED = "Strip-Mining Trap failed: ";

    @TempDir
    Path run;

    /** A 1×2 tunnel at y=30 running north-south through the stone; Dev stands in it at z=0 looking north. */
    private Launcher start(String name, boolean otherMods) {
        // Each launch gets its own subdirectory, so two servers in one test never share a world.
        // otherMods loads the other mods the trap depends on.
        Launcher host = Launcher.start(run.resolve(name), false, otherMods);
        // Carves a 1-wide, 2-high tunnel from z=-10 to z=30. Yaw 180 faces north.
        host.run("/fill 0 30 -10 0 31 30 minecraft:air");
        host.run("/tp 0.5 30 0.5 180 0");
        return host;
    }

    private static ServerPlayer dev(Launcher host) {
        return host.server().m_6846_().m_11255_("Dev");
    }

    private static boolean has(List<String> lines, String regex) {
        return lines.stream().anyMatch(line -> line.matches(regex));
    }

    private static long count(List<String> lines, String regex) {
        return lines.stream().filter(line -> line.matches(regex)).count();
    }

    @Test
    void theTrapRunsFromAlexBehindToTheEnd() {
        Launcher host = start("trap", true);
        try {
            // The bone in hand is later copied into the miner's main hand.
            host.run("/give minecraft:bone");
            // An Alex already present must be removed when the trap arms.
            host.run("/summon alexhorror:alex 0 30 -8");
            assertEquals(STARTED, answer(host, "/teststripminingtrap"));
            // Reads the whole output so far, including the summon above.
            List<String> armed = host.output();
            assertTrue(has(armed, "\\[remove] alexhorror:alex#\\d+ DISCARDED"), "the Alex already there goes");
            assertTrue(has(armed, "\\[spawn] alexhorror:alex#\\d+ at 0 30 24"), "Alex at the far end behind");
            // While the trap is running, any other Alex is refused and never spawns.
            List<String> another = host.run("/summon alexhorror:alex 0 30 -8");
            assertTrue(has(another, ".*refused_other_alex.*") && !has(another, "\\[spawn].*"), another.toString());

            // Turning south to face Alex at z=24 seals the tunnel ahead with stone at z=-1.
            host.run("/tp 0.5 30 0.5 0 0");
            List<String> spotted = host.run("/tick 1");
            assertTrue(spotted.containsAll(List.of("[block] 0 30 -1 minecraft:stone", "[block] 0 31 -1 minecraft:stone")), spotted.toString());
            host.run("/tp 0.5 30 0.5 180 0");
            // Facing north again, the sign appears on the seal within 30 ticks.
            List<String> prompt = host.run("/tick 30");
            assertTrue(prompt.contains("[sign] 0 31 0 Are you ready | to find out | what's ahead? |"), prompt.toString());

            // Breaking the sign reopens z=-1 and brings the Cave Dweller to z=-6, beyond it.
            List<String> reveal = host.run("/break 0 31 0");
            assertTrue(reveal.containsAll(List.of("[block] 0 30 -1 minecraft:air", "[block] 0 31 -1 minecraft:air")), reveal.toString());
            assertTrue(has(reveal, "\\[spawn] cave_dweller:cave_dweller#\\d+ at 0 30 -6"), reveal.toString());
            // Within 55 ticks the miner appears 7 blocks to one side in x.
            List<String> miner = host.run("/tick 55");
            assertTrue(has(miner, "\\[spawn] alexhorror:fake_player_miner#\\d+ at -?7 30 0"), miner.toString());
            FakePlayerMinerEntity fake = host.server().m_129783_().entities().stream().filter(FakePlayerMinerEntity.class::isInstance)
                    .map(FakePlayerMinerEntity.class::cast).findFirst().orElseThrow();
            assertEquals("Dev", fake.getPlayerName());
            assertEquals("1 minecraft:bone", fake.m_6844_(EquipmentSlot.MAINHAND).toString(), "what Dev holds");

            List<String> lane = host.run("/tick 90");
            Matcher end = ESCAPE_END.matcher(String.join("\n", lane));
            assertTrue(end.find(), lane.toString());
            assertEquals(5, count(lane, "\\[block] -?\\d+ 31 2 minecraft:redstone_wall_torch.*"));
            // Stepping onto the lane's end block centre finishes the escape on the next tick.
            host.run("/tp " + (Integer.parseInt(end.group(1)) + 0.5) + " 30 2.5 0 0");
            List<String> escaped = host.run("/tick 1");
            assertTrue(escaped.containsAll(List.of("[effect] Dev minecraft:darkness 100 ticks", "[effect] Dev minecraft:blindness 60 ticks",
                    "[dimension] Dev → minecraft:the_end", "[sign] 100 51 -2 What will you | do now? |  |")), escaped.toString());
            // Exactly three entities are discarded.
            assertEquals(3, count(escaped, "\\[remove] .* DISCARDED"), "Alex, the Cave Dweller and the miner");
            // 25 = a 5x5 obsidian platform at y=50, x 98 to 102, z -2 to 2.
            assertEquals(25, count(escaped, "\\[block] (98|99|100|101|102) 50 -?[012] minecraft:obsidian"));
            assertEquals(Level.f_46430_, dev(host).m_9236_().m_46472_());
            // The escape sign is granted when Dev returns to the overworld.
            assertTrue(has(host.run("/dimension minecraft:overworld"), ".*event=TRAP_ESCAPE signEarned=true"));
        } finally {
            host.stop();
        }
    }

    @Test
    void needsARoadblockModAStripMineAndKeepsThePlayerIn() {
        // Without the other mods the trap fails before any position check.
        Launcher bare = start("bare", false);
        try {
            assertEquals(FAILED + "NO_ROADBLOCK_MOD", answer(bare, "/teststripminingtrap"));
        } finally {
            bare.stop();
        }

        Launcher host = start("confined", true);
        try {
            // y=64 is above the allowed strip-mine depth.
            host.run("/tp 0.5 64 0.5 180 0");
            assertEquals(FAILED + "TOO_HIGH", answer(host, "/teststripminingtrap"));
            host.run("/tp 0.5 30 0.5 180 0");
            assertEquals(STARTED, answer(host, "/teststripminingtrap"));
            assertEquals(FAILED + "ALREADY_ACTIVE", answer(host, "/teststripminingtrap"));
            // Facing south and ticking once lets the trap advance before Dev tries to leave.
            host.run("/tp 0.5 30 0.5 0 0");
            host.run("/tick 1");

            host.run("/tp 0.5 30 5.5 0 0");
            List<String> out = host.run("/tick 1");
            // Stepping out to z=5.5 sends him back to the last safe spot, with a "trapped" sign.
            assertTrue(out.contains("[teleport] Dev (0.5, 30.0, 0.5)"), "back where it was safe: " + out);
            assertTrue(has(out, ".*\\[EscalatedSigns] player=Dev trigger=trapped line='(you cant escape this nightmare|no way out)' placed=true"), out.toString());
            host.run("/tp 0.5 30 5.5 0 0");
            List<String> again = host.run("/tick 1");
            // A second attempt is also teleported back, but no second sign is placed.
            assertTrue(again.contains("[teleport] Dev (0.5, 30.0, 0.5)") && !has(again, ".*trigger=trapped.*"), "one sign: " + again);
        } finally {
            host.stop();
        }
    }
}
