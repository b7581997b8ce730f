package com.example.alexhorror.commands;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every command CommandEvents registers is known at the console from the start; the Exposure ones only with Exposure. */
class CommandEventsTest {
    /** The root literals of the builders CommandEvents names. */
    private static final List<String> REGISTERED = List.of("deformedalex", "returnedpet", "humanoiddog", "deathsavereset",
            "testalexspawn", "testhorrorsummon", "testalexpoppy", "testalexstalker", "testbehind", "testrightbehind", "resetchance",
            "testlightning", "testspirits", "testghostmining", "testmirroredmining", "teststripminingtrap", "testcrawlingtunnel",
            "testvoiceecho", "testdoorknock", "resetdoorchance", "teststaring", "teststaringcat", "teststaringchicken",
            "testtheyarewatching", "testmassivenull", "testherobreecow", "testfakeplayer", "testsign", "clearchat", "chatinfo",
            "alexllm", "testfakestalker", "testbolt", "testclimbbolt", "testnecksnap", "testinvisiblepush", "testfootstepsbehind",
            "testmobalert", "testtunnelpassby", "testwindowpeek", "testcavesilhouette", "testsheswatching", "testlogplayer",
            "testcavecry", "testcavefind", "alexspot", "moogcity", "skyteleport", "alexdirector", "testleaflessgrovelightning",
            "testabandonedbase", "testhauntedgolem", "testanomalybridge", "testanomalyrunwarning", "testanomalytreepeek",
            "testanomalyvoidstairway", "testfromthecavesbillysleep", "testdarkalex", "testalexcompare", "invitationtrail",
            "alexlavapit", "alexcatpunish", "teststairwaypeek", "homereplica", "theonewhostayed", "livedinhouse", "photomemory");

    @TempDir
    Path run;

    @Test
    void everyRegisteredCommandIsKnownAndTheExposureOnesAreNot() {
        Launcher host = Launcher.start(run, false);
        try {
            // "§" is no literal, player name or number: the line fails to parse past the root and nothing runs.
            for (String literal : REGISTERED) {
                // "Unknown command" comes only for an unknown root, so any other answer means the
                // literal is registered.
                assertFalse(answer(host, "/" + literal + " §").startsWith("Unknown command"), literal);
            }
            // This launch has no Exposure, so these roots must not exist.
            for (String literal : List.of("cameraalex", "photoalex")) {
                assertTrue(answer(host, "/" + literal + " §").startsWith("Unknown command"), literal + " needs Exposure");
            }
        } finally {
            host.stop();
        }
    }

    @Test
    void aNumberAloneIsTheWaitOrTheRadiusNotAPlayerName() {
        Launcher host = Launcher.start(run, false, true);
        try {
            // 60 is read as the wait in seconds, not as a player name.
            assertEquals("She's Watching debug armed for 60s. Go to bed and start sleeping to trigger.", answer(host, "/testsheswatching 60"));
            // 20 is the radius; without force only a natural dark spot within it will do, and none
            // is found.
            assertEquals("Anomaly dark scene failed: NO_SPOT_WITHIN_20 (natural needs a dark spot)", answer(host, "/testanomalybridge 20"));
            // With force the same radius triggers the scene.
            assertEquals("Anomaly dark scene triggered (force, radius=20).", answer(host, "/testanomalybridge force 20"));
        } finally {
            host.stop();
        }
    }
}
