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

/** In a strip mine, once the player turns round by 110 degrees or more, Alex bolts at them down the tunnel and vanishes. */
class AlexBoltControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // Clears a tunnel two blocks high, running from x -12 to 12 along z 0.
        host.run("/fill -12 40 0 12 41 0 minecraft:air");
        // At yaw 270 the player faces +x.
        host.run("/tp 0.5 40 0.5 270 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void turningRoundBringsAlexBoltingDownTheTunnelUntilSheVanishes() {
        assertTrue(answer(host, "/testbolt").startsWith("OK Test mode enabled!"));
        // Turning from 270 to 10 is 100 degrees, which is under the 110-degree threshold, so
        // nothing may spawn.
        host.run("/tp 0.5 40 0.5 10 0");
        assertTrue(host.run("/tick 5").stream().noneMatch(line -> line.startsWith("[spawn]")), "a turn of 100 degrees");
        // Turning from 270 to 90 is 180 degrees. The player now faces -x, and she spawns 8 blocks
        // that way at -8.
        host.run("/tp 0.5 40 0.5 90 0");
        List<String> lines = host.run("/tick 1");
        assertTrue(has(lines, "[spawn] alexhorror:alex#") && has(lines, " at -8 40 0"), "8 blocks down the tunnel: " + lines);
        assertTrue(has(lines, "[sound] alexhorror:alex_bolting_at_you at -8 40 0"), lines.toString());
        // Within 20 ticks she is removed and the ALEX_BOLT sign event is logged.
        lines = host.run("/tick 20");
        assertTrue(has(lines, "[remove] alexhorror:alex#"), lines.toString());
        assertTrue(has(lines, "[EventSigns] player=Dev event=ALEX_BOLT"), lines.toString());
    }

    @Test
    void naturallySheOnlyWaitsBehindAStripMiner() {
        // The reason may carry detail after a space, so only its first word is compared.
        assertEquals("NOT_MINING", AlexBoltController.trigger(dev).reason.split(" ")[0]);
        // Breaking a block next to the player counts as strip mining.
        host.run("/break 1 40 1");
        assertTrue(AlexBoltController.trigger(dev).success, "the player has just mined stone");
    }
}
