package com.example.alexhorror.skyteleport;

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

/** A player is taken high into the sky beside Alex and brought back to where they stood, with no fall to pay for. */
class SkyTeleportCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void thePlayerGoesUpBesideAlexAndComesBackSafely() {
        host = Launcher.start(run, false);
        host.run("/join Sam");
        ServerPlayer sam = host.server().m_6846_().m_11255_("Sam");
        host.run("/as Sam /tp 3.5 64 7.5 0 0");
        List<String> up = host.run("/skyteleport Sam");
        // x and z stay and y becomes 224; Alex stands two blocks off at x 1.
        assertTrue(up.stream().anyMatch(l -> l.matches("\\[spawn] alexhorror:alex#\\d+ at 1 224 7")), up.toString());
        assertTrue(up.contains("[teleport] Sam (3.5, 224.0, 7.5)") && up.contains("[system→Dev] Alex took Sam up into the sky."));
        assertTrue(host.run("/skyteleport Sam").contains("[system→Dev] Sky teleport failed: ALREADY_ACTIVE (already up in the sky)"));
        assertTrue(host.run("/skyteleport Nobody").contains("[system→Dev] No player was found"));

        // A long fall set while up must be gone once back on the ground.
        sam.f_19789_ = 60.0F;
        // The return comes on the 60th tick, not the 59th.
        assertTrue(host.run("/tick 59").stream().noneMatch(l -> l.startsWith("[teleport]")));
        List<String> down = host.run("/tick 1");
        assertTrue(down.contains("[teleport] Sam (3.5, 64.0, 7.5)")
                && down.stream().anyMatch(l -> l.matches("\\[remove] alexhorror:alex#\\d+ DISCARDED")), down.toString());
        assertEquals("(3.5, 64.0, 7.5)", sam.m_20182_().toString());
        assertEquals(0.0F, sam.f_19789_, "no fall damage to come");
    }

    @Test
    void oneWhoLeavesUpInTheSkyComesBackWhereTheyStood() {
        host = Launcher.start(run, false);
        host.run("/join Sam");
        ServerPlayer sam = host.server().m_6846_().m_11255_("Sam");
        host.run("/as Sam /tp 3.5 64 7.5 0 0");
        host.run("/skyteleport Sam");
        host.run("/tick 20");
        // Leaving while up brings the player down before the logout.
        List<String> left = host.run("/leave Sam");
        assertTrue(left.contains("[teleport] Sam (3.5, 64.0, 7.5)")
                && left.stream().anyMatch(l -> l.matches("\\[remove] alexhorror:alex#\\d+ DISCARDED")), left.toString());
        // The host hands back the same player object, so its position shows where it was left.
        host.run("/join Sam");
        assertEquals("(3.5, 64.0, 7.5)", sam.m_20182_().toString(), "back on the ground, not high in the sky");
    }

    @Test
    void naturallyOnlyUnderOpenSky() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "SKY_TELEPORT");
        host = Launcher.start(run, false);
        // Clears a 5 by 5 by 2 pocket at y 30, so the player stands underground with room.
        host.run("/fill -2 30 -2 2 31 2 minecraft:air");
        host.run("/tp 0.5 30 0.5 0 0");
        // 3700 ticks underground under NIGHTMARE start nothing.
        assertTrue(host.run("/tick 3700").stream().noneMatch(l -> l.contains("[EventDirector]")), "not in a cave");
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> lines = host.run("/tick 100");
        assertTrue(lines.stream().anyMatch(l -> l.contains("[EventDirector] player=Dev event=SKY_TELEPORT started=true"))
                && lines.contains("[teleport] Dev (0.5, 224.0, 0.5)"), lines.toString());
    }
}
