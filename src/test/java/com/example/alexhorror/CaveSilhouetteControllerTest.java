package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.AlexEntity;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Queued underground, Alex appears at the end of the tunnel ahead, stares three seconds, then backs three blocks into the dark. */
class CaveSilhouetteControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // Clears a tunnel two blocks high from x -20 to 0. At yaw 90 the player faces down it
        // toward -x.
        host.run("/fill -20 30 0 0 31 0 minecraft:air");
        host.run("/tp 0.5 30 0.5 90 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void sheStandsAtTheTunnelsEndThenBacksAwayIntoTheDark() {
        assertEquals("Cave Silhouette event queued!", answer(host, "/testcavesilhouette"));
        assertTrue(has(host.output(), "[CaveSilhouette] queued player=Dev spot=-17 30 0"));
        // She appears exactly 40 ticks after being queued: nothing after 39 ticks, then she is
        // there on the 40th.
        assertFalse(has(host.run("/tick 39"), "[spawn]"), "queued, not yet");
        assertTrue(has(host.run("/tick 1"), "[CaveSilhouette] standing player=Dev at=-17 30 0"));
        AlexEntity alex = (AlexEntity) dev.m_284548_().entities().stream().filter(e -> e instanceof AlexEntity).findFirst().orElseThrow();
        host.run("/tick 59");
        // -16.5 is the centre of block -17, the queued spot, and she is still there after 59
        // ticks.
        assertEquals(-16.5, alex.m_20185_(), 1e-9, "she stands and stares");
        host.run("/tick 30");
        // 30 ticks later she is at -18.0, which is 1.5 blocks farther from the player.
        assertEquals(-18.0, alex.m_20185_(), 1e-6, "backing away from the player");
        List<String> end = host.run("/tick 30");
        assertTrue(has(end, "[remove] alexhorror:alex") && has(end, "[CaveSilhouette] gone into the dark player=Dev"), end.toString());
    }

    @Test
    void itNeedsToBeUndergroundWithALongTunnelAhead() {
        // Stone from -20 to -11 leaves only ten open blocks ahead of the player.
        host.run("/fill -20 30 0 -11 31 0 minecraft:stone");
        assertTrue(answer(host, "/testcavesilhouette").startsWith("Cave Silhouette failed: NO_TUNNEL_AHEAD"), "only ten blocks");
        // At y 64 the player is on the surface.
        host.run("/tp 0.5 64 0.5 90 0");
        assertTrue(answer(host, "/testcavesilhouette").startsWith("Cave Silhouette failed: NOT_UNDERGROUND"));
    }
}
