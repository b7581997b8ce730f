package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Killing a staring cat gets a player taken away and later brought back; the admin command does the same by hand. */
class CatPunishCommandsTest {
    private static final ResourceLocation STARING_CAT = new ResourceLocation("alexhorror", "white_eye_cat");

    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
        host.run("/join Sam");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private List<String> says(String command, String reply) {
        List<String> out = host.run(command);
        assertTrue(out.contains("[system→Dev] " + reply), out.toString());
        return out;
    }

    /** Dev kills the first entity of that type, with a blow of their own. */
    private List<String> devKills(String type) {
        host.run("/summon " + type + " 3 64 0");
        Entity cat = dev.m_284548_().entities().stream().filter(e -> e.m_6095_().toString().equals(type)).findFirst().orElseThrow();
        ((LivingEntity) cat).m_6469_(dev.m_284548_().m_269111_().m_269075_(dev), 1000.0F);
        // This is the whole output since start, not only the lines of this kill.
        return host.output();
    }

    @Test
    void startTakesAPlayerAwayReleaseBringsThemBackAndStrikesAreForgotten() {
        // Release is refused for someone not taken away.
        says("/alexcatpunish release Sam", "Cat punishment release failed: NOT_TAKEN (they are not taken away)");
        // Sam is taken from here; the way down keeps x and z, only y changes.
        host.run("/as Sam /tp 40.5 64 7.5");
        List<String> taken = says("/alexcatpunish start Sam", "Sam is taken away, as if they had killed a staring cat.");
        assertTrue(taken.contains("[teleport] Sam (40.5, -63.0, 7.5)"), taken.toString());
        // Standing at y -63, two high, Sam is covered at y -61 and walled in beside the head at y
        // -62.
        assertTrue(taken.contains("[block] 40 -61 7 minecraft:bedrock") && taken.contains("[block] 41 -62 7 minecraft:bedrock"), "sealed in");
        says("/alexcatpunish start Sam", "Cat punishment start failed: ALREADY_TAKEN (already taken away; release brings them back)");
        // The wait grows with strikes: 60 seconds for one, 120 for two.
        says("/alexcatpunish status Sam", "[Cat punishment] strikes=1 taken=true backInSeconds=60");
        // Release puts Sam back at y 64, the height Sam was taken from.
        assertTrue(says("/alexcatpunish release Sam", "Sam is back.").contains("[teleport] Sam (40.5, 64.0, 7.5)"));
        says("/alexcatpunish start Sam", "Sam is taken away, as if they had killed a staring cat.");
        says("/alexcatpunish status Sam", "[Cat punishment] strikes=2 taken=true backInSeconds=120");
        says("/alexcatpunish resetstrikes Sam", "Sam's cat kills are forgotten.");
        // Forgetting strikes leaves Sam taken and the current wait unchanged.
        says("/alexcatpunish status Sam", "[Cat punishment] strikes=0 taken=true backInSeconds=120");
        // With no name the status is Dev's, who was never taken.
        says("/alexcatpunish status", "[Cat punishment] strikes=0 taken=false");
    }

    @Test
    void killingAStaringCatIsAStrikeAndTheKillerIsBroughtBackAMinuteLater() {
        host.run("/tp 0.5 64 0.5");
        devKills("minecraft:cat");
        assertFalse(host.output().stream().anyMatch(line -> line.contains("[CatKillPunishment]")), "a plain cat is no strike");
        List<String> killed = devKills(STARING_CAT.toString());
        assertTrue(killed.contains("[teleport] Dev (0.5, -63.0, 0.5)"), killed.toString());
        // 1180 plus 40 ticks bound the return around 1200 ticks, one minute at 20 ticks a second.
        assertFalse(host.run("/tick 1180").stream().anyMatch(line -> line.startsWith("[teleport]")));
        assertTrue(host.run("/tick 40").contains("[teleport] Dev (0.5, 64.0, 0.5)"), "back after a minute");
    }
}
