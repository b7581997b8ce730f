package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the surface lightning strikes 6 to 14 blocks off and is gone; underground the player only hears thunder. */
class LightningStrikeControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private List<String> strike() {
        int from = host.output().size();
        assertEquals("Lightning event triggered!", answer(host, "/testlightning"));
        return host.output().subList(from, host.output().size());
    }

    @Test
    void onTheSurfaceABoltStrikesNearbyAndUndergroundThunderIsHeard() {
        List<String> lines = strike();
        String spawn = lines.stream().filter(line -> line.startsWith("[spawn] minecraft:lightning_bolt")).findFirst().orElseThrow();
        // The spawn line ends in "at x y z" as whole block coordinates.
        String[] at = spawn.replaceAll(".* at ", "").split(" ");
        // Adds 0.5 to reach the block centre and measures only the horizontal distance to the
        // player.
        double distance = Math.hypot(Integer.parseInt(at[0]) + 0.5 - dev.m_20185_(), Integer.parseInt(at[2]) + 0.5 - dev.m_20189_());
        // The 5 to 15 bounds give one block of slack around 6 to 14 for rounding. y=64 is the
        // block on top of the grass at 63.
        assertTrue(distance >= 5 && distance <= 15 && at[1].equals("64"), "on the grass 6 to 14 blocks off: " + spawn);
        // The bolt must be discarded within 5 ticks.
        assertTrue(host.run("/tick 5").stream().anyMatch(line -> line.matches("\\[remove] minecraft:lightning_bolt#\\d+ DISCARDED")));

        // Carves a 2-high pocket deep in the stone so the next strike happens underground.
        host.run("/fill 0 40 0 0 41 0 minecraft:air");
        host.run("/tp 0.5 40 0.5");
        lines = strike();
        assertTrue(lines.contains("[sound→Dev] minecraft:entity.lightning_bolt.thunder"), lines.toString());
        // Underground there is only the thunder sound and no bolt entity at all.
        assertTrue(lines.stream().noneMatch(line -> line.startsWith("[spawn]")), lines.toString());
    }

    @Test
    void outsideTheOverworldNothingStrikes() {
        host.run("/dimension minecraft:the_nether");
        assertTrue(answer(host, "/testlightning").startsWith("Lightning failed: NOT_OVERWORLD "));
    }
}
