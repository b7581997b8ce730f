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

/** In a one-block-high tunnel Alex crawls up from behind; when she reaches the player the screen goes dark and she is gone. */
class CrawlingTunnelControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // A tunnel one block high from x -12 to 0. The player faces +x at yaw 270, so the tunnel
        // lies behind them.
        host.run("/fill -12 50 0 0 50 0 minecraft:air");
        host.run("/tp 0.5 50 0.5 270 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void sheCrawlsFromElevenBlocksBehindAndBlindsThePlayerWhenSheArrives() {
        assertEquals("Crawling Tunnel event triggered!", answer(host, "/testcrawlingtunnel"));
        AlexEntity alex = (AlexEntity) dev.m_284548_().entities().stream().filter(e -> e instanceof AlexEntity).findFirst().orElseThrow();
        // -10.5 is the centre of block -11, 11 blocks behind a player at 0.5.
        assertEquals(-10.5, alex.m_20185_(), 1e-9, "the farthest tunnel cell behind, 11 blocks");
        host.run("/tick 100");
        // After 100 ticks she has made 99 moves of 0.045, reaching x -6.045, so the first tick
        // does not move her.
        assertEquals(-10.5 + 99 * 0.045, alex.m_20185_(), 1e-6, "0.045 a tick toward the player");
        // She has not yet reached the player, so no blindness has been applied.
        assertFalse(has(host.output(), "blindness"));
        List<String> end = host.run("/tick 120");
        // On arrival the player gets 60 ticks of blindness and Alex is removed.
        assertTrue(has(end, "[effect] Dev minecraft:blindness 60 ticks"), end.toString());
        assertTrue(alex.m_213877_());
        assertTrue(has(end, "[CrawlingTunnel] completed player=Dev"), end.toString());
    }

    @Test
    void withoutAOneHighTunnelSevenBlocksBehindNothingStarts() {
        // Stone from -12 to -7 leaves six open cells behind the player, and seven are needed.
        host.run("/fill -12 50 0 -7 50 0 minecraft:stone");
        assertEquals("Crawling Tunnel failed: NO_ONE_BLOCK_TUNNEL", answer(host, "/testcrawlingtunnel"), "only six cells behind");
        host.run("/fill -12 50 0 -7 50 0 minecraft:air");
        // Clearing the block above the player makes their cell two blocks high.
        host.run("/setblock 0 51 0 minecraft:air");
        assertEquals("Crawling Tunnel failed: NO_ONE_BLOCK_TUNNEL", answer(host, "/testcrawlingtunnel"), "two blocks high where the player is");
        // At y 64 there is open sky, so there is no tunnel.
        host.run("/tp 0.5 64 0.5 270 0");
        assertEquals("Crawling Tunnel failed: NO_ONE_BLOCK_TUNNEL", answer(host, "/testcrawlingtunnel"), "open sky");
    }
}
