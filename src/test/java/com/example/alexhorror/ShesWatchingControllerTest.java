package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Armed, the scene starts when the player sleeps: Alex stands near the bed, is still there on waking, then is gone. */
class ShesWatchingControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // Clears a 7x7x3 room around the bed at y=40 so there is space to stand near it.
        host.run("/fill -3 40 -3 3 42 3 minecraft:air");
        host.run("/setblock 0 40 0 minecraft:white_bed");
        host.run("/tp 0.5 40 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void armedAwakeSheAppearsWhenThePlayerSleepsAndLeavesAfterTheyWake() {
        // Arms the scene for Dev for 30 seconds. It waits for sleep and starts nothing by itself.
        assertEquals("She's Watching debug armed for 30s. Go to bed and start sleeping to trigger.", answer(host, "/testsheswatching 30 Dev"));
        assertFalse(has(host.run("/tick 20"), "[spawn]"), "armed, not yet asleep");
        host.run("/sleep 0 40 0");
        // The scene starts on the first tick after falling asleep.
        List<String> asleep = host.run("/tick 1");
        assertTrue(asleep.contains("[system→Dev] [She's Watching] Scene started.")
                && has(asleep, "[ShesWatching] standing player=Dev bed=0 40 0 alex=") && has(asleep, "[spawn] alexhorror:alex"), asleep.toString());
        assertFalse(has(host.run("/tick 100"), "[remove]"), "she stays while the player sleeps");
        host.run("/wake");
        // 39 ticks, then one more: she leaves exactly 40 ticks after waking, and the sign is
        // earned then.
        assertFalse(has(host.run("/tick 39"), "[remove]"), "still there as they wake");
        List<String> gone = host.run("/tick 1");
        assertTrue(has(gone, "[remove] alexhorror:alex") && has(gone, "[ShesWatching] gone player=Dev")
                && has(gone, "[EventSigns] player=Dev event=SHES_WATCHING signEarned=true"), gone.toString());
    }

    @Test
    void itNeedsASleeperAndRoomNearTheBed() {
        // Called directly while awake, the trigger refuses before it looks for any spot.
        assertEquals("NOT_SLEEPING", ShesWatchingController.trigger(dev).reason);
        // Solid stone around the re-placed bed leaves nowhere for her to stand.
        host.run("/fill -3 40 -3 3 42 3 minecraft:stone");
        host.run("/setblock 0 40 0 minecraft:white_bed");
        host.run("/sleep 0 40 0");
        assertTrue(answer(host, "/testsheswatching 30 Dev").startsWith("Failed to arm She's Watching debug: NO_SPOT_NEAR_BED"));
        host.run("/wake");
    }
}
