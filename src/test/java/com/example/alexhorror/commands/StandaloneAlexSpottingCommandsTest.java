package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alex is seen far off in the player's view and is gone when they come closer or after a while; naturally at the rarity's pace. */
class StandaloneAlexSpottingCommandsTest {
    /**
     * Both natural-pace tests write this preset ahead of their own spotting section.
     */
    private static final String NIGHTMARE = "[horror_intensity]\npreset = \"NIGHTMARE\"\n";

    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private static long glimpses(List<String> lines) {
        // Only glimpses that actually started count, so refused attempts do not inflate the total.
        return lines.stream().filter(l -> l.contains("[EventDirector] player=Dev event=ALEX_DISTANT_GLIMPSE started=true")).count();
    }

    @Test
    void alexStandsFarOffUntilApproachedOrTheGlimpseEndsAndNeedsAFarView() {
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> spotted = host.run("/alexspot");
        // The player stands at z 0.5 facing yaw 0, toward +z, so Alex appears 64 blocks straight
        // ahead, inside the 48-72 band that NO_FAR_VIEW names.
        assertTrue(spotted.stream().anyMatch(l -> l.matches("\\[spawn] alexhorror:alex#\\d+ at 0 64 64")), spotted.toString());
        assertTrue(spotted.contains("[system→Dev] Alex stands far off in Dev's view."));
        assertTrue(host.run("/alexspot").contains("[system→Dev] Alex spotting failed: ALREADY_ACTIVE"));
        assertTrue(host.run("/alexspot Nobody").contains("[system→Dev] No player was found"));
        // A glimpse started by the command also sets the pause of the configured rarity, here
        // 24000 ticks for uncommon.
        assertTrue(host.run("/alexspot status").contains(
                "[system→Dev] [AlexSpotting] enabled=true rarity=uncommon active=true pauseLeftTicks=24000"));
        // At z 30.5 she is about 33.5 blocks off and at z 33.5 about 30.5, so one tick on each
        // side pins the approach distance between the two.
        host.run("/tp 0.5 64 30.5 0 0");
        assertTrue(host.run("/tick 1").stream().noneMatch(l -> l.startsWith("[remove]")), "34 blocks off she stays");
        host.run("/tp 0.5 64 33.5 0 0");
        assertTrue(host.run("/tick 1").stream().anyMatch(l -> l.matches("\\[remove] alexhorror:alex#\\d+ DISCARDED")), "gone once approached");

        host.run("/alexspot");
        // She survives 600 ticks, half a minute at 20 ticks a second, and goes on the 601st.
        assertTrue(host.run("/tick 600").stream().noneMatch(l -> l.startsWith("[remove]")));
        assertTrue(host.run("/tick 1").stream().anyMatch(l -> l.contains("Alex gone (ended)")), "gone after half a minute");

        // At y 40 the player is underground, with no visible open ground 48-72 blocks ahead.
        host.run("/tp 0.5 40 0.5 0 0");
        assertTrue(host.run("/alexspot").contains("[system→Dev] Alex spotting failed: NO_FAR_VIEW "
                + "(no open ground 48-72 blocks away in front of you that you can see)"));
    }

    @Test
    void naturallyTheRarityPacesTheGlimpses() throws IOException {
        TestConfig.write(run, NIGHTMARE + "[standalone_alex_spotting]\nrarity = \"common\"\n", "ALEX_DISTANT_GLIMPSE");
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
        // The first glimpse falls inside the first 3700 ticks, and the next 11000 stay within
        // 12000 of it, so a second may come only in the last 1500.
        assertEquals(1, glimpses(host.run("/tick 3700")));
        assertEquals(0, glimpses(host.run("/tick 11000")), "no second glimpse within the common pause of 12000 ticks");
        assertEquals(1, glimpses(host.run("/tick 1500")));
    }

    @Test
    void switchedOffThereIsNoNaturalGlimpseButTheCommandStillWorks() throws IOException {
        TestConfig.write(run, NIGHTMARE + "[standalone_alex_spotting]\nenabled = false\n", "ALEX_DISTANT_GLIMPSE");
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
        assertEquals(0, glimpses(host.run("/tick 3700")));
        assertTrue(host.run("/alexspot").contains("[system→Dev] Alex stands far off in Dev's view."));
    }
}
