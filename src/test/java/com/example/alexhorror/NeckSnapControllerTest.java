package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The snap is heard, the head faces behind, 3 hearts are gone; the test command runs it even when disabled. */
class NeckSnapControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() throws IOException {
        Files.createDirectories(run.resolve("config"));
        // NECK_SNAP is disabled in the mod's common config before start. The test command must
        // still run it.
        Files.writeString(run.resolve("config/Herobree (The other Alex)-common.toml"), "[events]\ndisabled_events = [\"NECK_SNAP\"]\n");
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        // Yaw 30 before the snap. Turning the head behind adds 180, giving 210.
        host.run("/tp 0.5 64 0.5 30 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void theHeadIsTwistedRoundWithTheSnapAndThreeHeartsGo() {
        int from = host.output().size();
        assertEquals("Neck Snap event triggered!", answer(host, "/testnecksnap"), "disabled_events does not hold back the test command");
        List<String> lines = host.output().subList(from, host.output().size());
        // The snap sound must come first, at the player's block.
        assertTrue(lines.get(0).startsWith("[sound] alexhorror:alex_snap_neck at 0 64 0"), lines.toString());
        assertEquals(210.0F, dev.m_146908_());
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[damage] Dev took 6.0")), lines.toString());
        // 20 health minus 6 damage leaves 14: three hearts gone.
        assertEquals(14.0F, dev.m_21223_());
    }

    @Test
    void aDeadPlayerIsNotSnapped() {
        host.run("/kill");
        assertTrue(answer(host, "/testnecksnap").startsWith("Failed to trigger Neck Snap: PLAYER_DEAD "));
    }
}
