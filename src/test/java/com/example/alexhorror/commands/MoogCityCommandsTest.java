package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cursed song plays with darkness, a rewind to where the player stood three seconds before, and blindness. */
class MoogCityCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void theSongPlaysItsEffectsAtSetTicksAndRewindsThePlayerInGrayscale() {
        host = Launcher.start(run, true);
        ServerPlayer dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> started = host.run("/moogcity");
        assertTrue(started.contains("[sound→Dev] alexhorror:moogcity_cursed")
                && started.contains("[system→Dev] The cursed song plays for Dev."), started.toString());
        assertTrue(host.run("/moogcity").contains("[system→Dev] Moog City failed: ALREADY_ACTIVE (the song is still playing)"));
        assertTrue(host.run("/moogcity Nobody").contains("[system→Dev] No player was found"));

        // Darkness lands 40 ticks into the song.
        assertTrue(host.run("/tick 40").contains("[effect] Dev minecraft:darkness 200 ticks"));
        // From tick 40 to 100 the player stands at 5.5 64 5.5 with yaw 90; that is the spot the
        // rewind must restore.
        host.run("/tp 5.5 64 5.5 90 0");
        host.run("/tick 60");
        host.run("/tp 20.5 64 20.5 0 0");
        // At tick 160 the player is put back to where they were 60 ticks (three seconds) earlier,
        // in grayscale with nausea.
        List<String> rewind = host.run("/tick 60");
        assertTrue(rewind.contains("[effect] Dev minecraft:nausea 60 ticks")
                && rewind.contains("[render] post effect minecraft:shaders/post/desaturate.json"), rewind.toString());
        assertEquals("(5.5, 64.0, 5.5)", dev.m_20182_().toString(), "put back where they stood at tick 100");
        assertEquals(90.0F, dev.m_146908_());
        // At tick 220 blindness starts and the grayscale shader is turned off.
        List<String> blind = host.run("/tick 60");
        assertTrue(blind.contains("[effect] Dev minecraft:blindness 40 ticks") && blind.contains("[render] post effect off"), blind.toString());
        // The song is over by tick 300, after which a new play must be accepted.
        assertTrue(host.run("/tick 80").stream().anyMatch(l -> l.contains("[MoogCity] player=Dev song over")));
        assertTrue(host.run("/moogcity").contains("[sound→Dev] alexhorror:moogcity_cursed"), "it can play again");
    }

    @Test
    void theDirectorStartsTheSongNaturally() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "MOOG_CITY");
        host = Launcher.start(run, false);
        // Within 3700 ticks the director starts the song by itself.
        List<String> lines = host.run("/tick 3700");
        assertTrue(lines.stream().anyMatch(l -> l.contains("[EventDirector] player=Dev event=MOOG_CITY started=true"))
                && lines.contains("[sound→Dev] alexhorror:moogcity_cursed"), lines.toString());
    }
}
