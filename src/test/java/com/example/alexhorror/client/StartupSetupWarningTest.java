package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The setup warning over the first title screen of each launch, until a launch closes it with its box ticked. */
class StartupSetupWarningTest {
    private static final String WARNING = "[screen] Important Setup Required";

    @TempDir
    Path folder;

    @Test
    void showsEachLaunchUntilContinuedWithDoNotShowAgainTicked() throws Exception {
        Launcher host = Launcher.start(folder.resolve("run"), true);
        assertTrue(host.output().contains("[screen] Title Screen"));
        // Nothing is over the title screen right after start; the warning opens on the first tick.
        assertFalse(host.output().contains(WARNING));
        assertTrue(host.run("/tick 1").contains(WARNING));
        List<String> screen = host.run(":screen");
        assertTrue(screen.contains("[checkbox] [ ] Do not show this pop up again") && screen.contains("[button] Continue"), screen.toString());
        assertTrue(screen.contains("[text] Mod page: modpage.example/the-other-alex"), screen.toString());
        assertEquals(List.of("[browser] https://modpage.example/the-other-alex"), host.run(":click Open Mod Page"));
        // Continue with the box unticked closes the warning for this launch only.
        assertEquals(List.of("[screen] Title Screen"), host.run(":click Continue"));
        host.run("/tick 5");
        host.stop();

        // Same folder, so this launch finds the state left by the first; the box is ticked, then
        // :esc closes the warning.
        List<String> second = NextLaunch.run(folder, "", List.of("/tick 1", ":click Do not show this pop up again", ":screen", ":esc"));
        assertTrue(second.contains(WARNING) && second.contains("[checkbox] [x] Do not show this pop up again"), second.toString());
        // The screen :esc leads to is printed one line before the end of the output.
        assertEquals("[screen] Title Screen", second.get(second.size() - 2));

        // Closed with the box ticked, the warning must not open on a later launch.
        List<String> third = NextLaunch.run(folder, "", List.of("/tick 5"));
        assertTrue(third.contains("[screen] Title Screen"), third.toString());
        assertFalse(third.contains(WARNING), third.toString());
    }
}
