package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.DeformedAlexEntity;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deformed Alex watches from afar or reaches from behind; once seen, a warning sign follows 800-1799 ticks later. */
class DeformedAlexControllerTest {
    /**
     * A regular expression: either warning line may be chosen, and the sign must have been placed.
     */
    private static final String WARNING = "\\[DeformedAlexWarning] player=Dev line='(she wont stay idle for long|she wont just watch forever)' placed=true";

    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private DeformedAlexEntity her() {
        return host.server().m_129783_().entities().stream().filter(DeformedAlexEntity.class::isInstance)
                .map(DeformedAlexEntity.class::cast).findFirst().orElse(null);
    }

    /** Turns the player to face the entity's feet, level. */
    private void lookAt(Entity entity) {
        double dx = entity.m_20185_() - dev.m_20185_();
        double dz = entity.m_20189_() - dev.m_20189_();
        // atan2(-dx, dz) gives the yaw that faces the target, since yaw 0 faces +z and yaw 90
        // faces -x.
        host.run("/tp 0.5 64 0.5 " + (float) Math.toDegrees(Math.atan2(-dx, dz)) + " 0");
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void atNightSheWatchesFromAfarUntilStaredAtThenAWarningFollows() {
        // At time 18000 it is night, and on the surface a sighting needs night.
        host.run("/time set 18000");
        assertEquals("Deformed Alex scene started", answer(host, "/deformedalex sighting"));
        DeformedAlexEntity alex = her();
        double distance = alex.m_20270_(dev);
        assertTrue(distance >= 22 && distance <= 49, "distance " + distance);
        // The angle between the view direction and the line to her must be at least 44 degrees, so
        // she spawns away from where the player is looking.
        double off = Math.toDegrees(Math.acos(dev.m_20154_().m_82526_(alex.m_20182_().m_82546_(dev.m_20182_()).m_82541_())));
        assertTrue(off >= 44, "off to the side of the view: " + off);
        // No sighting sound plays before the player looks at her.
        assertFalse(has(host.run("/tick 40"), "deformed_alex_sighting"), "not looked at yet");

        lookAt(alex);
        List<String> stare = host.run("/tick 20");
        assertTrue(has(stare, "[sound→Dev] alexhorror:deformed_alex_sighting"), stare.toString());
        assertTrue(DeformedAlexController.hasSighted(dev));
        // Turning away again, back to yaw 0, makes her vanish within 20 ticks.
        host.run("/tp 0.5 64 0.5 0 0");
        assertTrue(has(host.run("/tick 20"), "[remove] alexhorror:deformed_alex"), "she vanishes once the player looks away");

        // The warning comes 800-1799 ticks later, so 1800 ticks is always enough.
        List<String> later = host.run("/tick 1800");
        assertTrue(later.stream().anyMatch(line -> line.matches(".*" + WARNING)), later.toString());
        // The player faces +z, so z -2 is behind them.
        assertTrue(has(later, "[sign] 0 64 -2"), "behind the player: " + later);
    }

    @Test
    void sheWhispersBehindThePlayerAndScreamsWhenTheyTurn() {
        assertEquals("Deformed Alex scene started", answer(host, "/deformedalex reach"));
        DeformedAlexEntity alex = her();
        // The player stands at z 0.5 facing +z, so her z of -4.0 puts her 4.5 blocks behind.
        assertEquals(-4.0, alex.m_20189_() - 0.5, 0.01, "4.5 blocks behind");
        assertTrue(has(host.run("/tick 5"), "[sound] alexhorror:deformed_alex_whisper"));

        // Yaw 180 faces -z, straight at her. This stops the whisper and plays the jumpscare.
        host.run("/tp 0.5 64 0.5 180 0");
        List<String> turned = host.run("/tick 1");
        assertTrue(has(turned, "ClientboundStopSoundPacket[sound=alexhorror:deformed_alex_whisper"), turned.toString());
        assertTrue(has(turned, "[sound→Dev] alexhorror:deformed_alex_jumpscare"), turned.toString());
        assertTrue(has(host.run("/tick 60"), "[remove] alexhorror:deformed_alex"));

        List<String> later = host.run("/tick 1800");
        assertTrue(later.stream().anyMatch(line -> line.matches(".*" + WARNING)), later.toString());
        // Now facing -z, the player has +z behind them, so the sign goes at z 2.
        assertTrue(has(later, "[sign] 0 64 2"), "behind the player, who now faces north: " + later);
    }

    @Test
    void failureCodes() {
        assertEquals("Deformed Alex scene failed: NOT_CAVE_OR_NIGHT (she appears in caves, or on the surface only at night)",
                answer(host, "/deformedalex sighting"));
        // Taking damage makes the player not steady.
        host.run("/damage 1");
        assertTrue(DeformedAlexController.triggerSighting(dev).reason.startsWith("PLAYER_NOT_STEADY"));
        // The reach scene needs an earlier sighting.
        assertFalse(DeformedAlexController.canTriggerReach(dev), "not before she was sighted");

        // At y 40, inside solid stone, there are no open spots in range and no room behind the
        // player.
        host.run("/tp 0.5 40 0.5 0 0");
        assertTrue(answer(host, "/deformedalex sighting").startsWith("Deformed Alex scene failed: NO_DARK_SPOT (open spots 22-48 blocks away: 0,"));
        assertTrue(answer(host, "/deformedalex reach").startsWith("Deformed Alex scene failed: NO_ROOM_BEHIND"));

        host.run("/dimension minecraft:the_nether");
        assertEquals("Deformed Alex scene failed: NOT_OVERWORLD", answer(host, "/deformedalex sighting"));
        // No failed attempt leaves an entity behind.
        assertEquals(null, her());
    }
}
