package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update offer at the first title screen, for a newer version the mod page has published (installed: 1.2.0). */
class HerobreeUpdateTest {
    /**
     * 1.10.0 must count as newer than 1.2.0. Versions are compared part by part as numbers, since
     * as text "1.10.0" would sort first.
     */
    private static final String OFFER = "[screen] The Other Alex 1.10.0 is out";

    @TempDir
    Path folder;

    /** What the mod page has published: Forge's update JSON naming {@code latest} for 1.20.1. */
    private void publish(String latest) throws Exception {
        // The launcher runs in folder/run, and the mod page's file sits under it in modpage.
        Files.createDirectories(folder.resolve("run/modpage"));
        // "1.20.1-latest" names the newest version. The "1.20.1" map gives each version's note,
        // which the screen shows.
        Files.writeString(folder.resolve("run/modpage/update.json"), "{\"homepage\": \"https://modpage.example/the-other-alex/download\","
                + " \"promos\": {\"1.20.1-latest\": \"" + latest + "\"}, \"1.20.1\": {\"" + latest + "\": \"Alex learned to knock.\"}}");
    }

    /** A next launch that closes the setup warning, waits for the check and clicks LABEL. */
    private List<String> nextLaunch(String label) throws Exception {
        // The first tick brings up the setup warning, and Continue closes it before the offer can
        // show.
        List<String> lines = new ArrayList<>(List.of("/tick 1", ":click Continue"));
        lines.addAll(NextLaunch.ticksWhileWaiting());
        lines.add(":click " + label);
        // Each call is a fresh launch in the same folder, so a Skip is seen by the launches after
        // it.
        return NextLaunch.run(folder, "--local-services=k", lines);
    }

    @Test
    void laterShowsItAgainInstallOpensTheLinkSkipIsRemembered() throws Exception {
        publish("1.10.0");
        Launcher host = Launcher.start(folder.resolve("run"), true);
        host.startLocalServices("k");
        host.run("/tick 1");
        host.run(":click Continue");
        List<String> shown = new ArrayList<>();
        // The check answers outside the tick, so real time passes between ticks, for up to 500
        // rounds.
        for (int tick = 0; tick < 500 && !shown.contains(OFFER); tick++) {
            shown.addAll(host.run("/tick 1"));
            host.run("/wait 10");
        }
        List<String> screen = host.run(":screen");
        assertTrue(screen.containsAll(List.of("[button] Install", "[button] Skip", "[button] Later",
                "[text] Installed: 1.2.0  Latest: 1.10.0", "[text] Alex learned to knock.")), screen.toString());
        // Later goes straight back to the title screen, and the next launch offers the update
        // again.
        assertEquals(List.of("[screen] Title Screen"), host.run(":click Later"));
        host.stop();

        List<String> second = nextLaunch("Install");
        assertTrue(second.contains(OFFER), second.toString());
        // Install opens the homepage in the browser and returns to the title screen. These are the
        // two lines before the last.
        assertEquals(List.of("[browser] https://modpage.example/the-other-alex/download", "[screen] Title Screen"),
                second.subList(second.size() - 3, second.size() - 1));

        List<String> third = nextLaunch("Skip");
        assertTrue(third.contains(OFFER), third.toString());
        assertEquals("[screen] Title Screen", third.get(third.size() - 2));

        List<String> fourth = nextLaunch("Later");
        // After Skip, the check still runs but logs skipped=true, and no offer shows.
        assertTrue(fourth.contains("INFO alexhorror - [HerobreeUpdateChecker] installed=1.2.0 latest=1.10.0 skipped=true"), fourth.toString());
        assertFalse(fourth.contains(OFFER), fourth.toString());
    }

    @Test
    void theInstalledVersionIsNotOffered() throws Exception {
        // A published version equal to the installed one is never offered, and nothing is marked
        // skipped.
        publish("1.2.0");
        List<String> lines = nextLaunch("Later");
        assertTrue(lines.contains("INFO alexhorror - [HerobreeUpdateChecker] installed=1.2.0 latest=1.2.0 skipped=false"), lines.toString());
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("[screen] The Other Alex")), lines.toString());
    }
}
