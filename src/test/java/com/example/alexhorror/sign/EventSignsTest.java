package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Delayed signs for events: the first time a kind happens, its line appears behind the player a while later. */
class EventSignsTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() throws IOException {
        // No director events, and no limit between signs: a random cave-noise sign must not block these.
        TestConfig.write(run, "[signs]\nminutes_between_signs = 0\n");
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void anEventsFirstTimeLeavesItsLinesBehindThePlayerLaterAndARepeatNeedsMore() {
        EventSigns.happened(dev, EventSigns.Kind.SHES_WATCHING);
        // 599 ticks is one short of 600, the half minute.
        assertFalse(has(host.run("/tick 599"), "i always watch"), "not before half a minute");
        List<String> later = host.run("/tick 1200");
        // Dev faces positive z, so the sign behind stands at 0 64 -2.
        assertTrue(has(later, "[sign] 0 64 -2 i always watch | you sleep | this time you | only saw me"), later.toString());
        EventSigns.happened(dev, EventSigns.Kind.SHES_WATCHING);
        // A second occurrence of the same kind earns no sign at once.
        assertTrue(has(host.output(), "[EventSigns] player=Dev event=SHES_WATCHING signEarned=false"));
    }

    @Test
    void aTrapEscapeEarnsItsSignOnceBackInTheOverworld() {
        host.run("/dimension minecraft:the_nether");
        EventSigns.markTrapEscaped(dev);
        // While in the Nether the escape earns nothing, even after 1800 ticks.
        assertFalse(has(host.run("/tick 1800"), "TRAP_ESCAPE"));
        // The sign is earned on the return to the overworld.
        assertTrue(has(host.run("/dimension minecraft:overworld"), "[EventSigns] player=Dev event=TRAP_ESCAPE signEarned=true"));
        List<String> later = host.run("/tick 1800");
        assertTrue(has(later, "[sign] 0 64 -2 you got out | this time | next time | no way out"), later.toString());
        host.run("/dimension minecraft:the_nether");
        // A later round trip does not earn the escape sign again.
        assertFalse(has(host.run("/dimension minecraft:overworld"), "TRAP_ESCAPE"), "counted once");
    }
}
