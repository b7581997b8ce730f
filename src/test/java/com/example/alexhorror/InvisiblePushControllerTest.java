package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** At a drop of 4 blocks or more beside them, the player is shoved over it, and it counts for a sign. */
class InvisiblePushControllerTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void atACliffEdgeThePlayerIsShovedTowardTheDrop() {
        // Clearing y 60 to 63 east of the player leaves solid ground at 59. That is a fall from 64
        // to 60, which meets the 4-block minimum.
        host.run("/fill 1 60 -2 5 63 2 minecraft:air");
        int from = host.output().size();
        assertEquals("Invisible Push event triggered!", answer(host, "/testinvisiblepush"));
        List<String> lines = host.output().subList(from, host.output().size());
        // The shove must be the first line: 0.90 along +x toward the drop and 0.30 up.
        assertTrue(lines.get(0).matches("\\[packet→Dev] ClientboundSetEntityMotionPacket\\[id=\\d+, motion=0.90 0.30 0.00]"), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.contains("[EventSigns] player=Dev event=INVISIBLE_PUSH")), lines.toString());
    }

    @Test
    void flatGroundOrAShallowDropIsNoCliff() {
        assertTrue(answer(host, "/testinvisiblepush").startsWith("Failed to trigger Invisible Push: NO_CLIFF_EDGE "));
        // Clearing only y 61 to 63 leaves a 3-block drop, one short of the minimum.
        host.run("/fill 1 61 -2 5 63 2 minecraft:air");
        assertTrue(answer(host, "/testinvisiblepush").startsWith("Failed to trigger Invisible Push: NO_CLIFF_EDGE "), "a drop of 3 blocks");
    }
}
