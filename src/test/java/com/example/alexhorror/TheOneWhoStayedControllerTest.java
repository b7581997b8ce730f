package com.example.alexhorror;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.entity.FakePlayerEntity;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A friend who just left comes back as a copy: it follows, answers through Groq, turns wrong, fights back and vanishes. */
class TheOneWhoStayedControllerTest {
    private static final String FAILED = "The One Who Stayed failed: ";

    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        // Ends any scene a test left running before the launcher stops.
        host.run("/theonewhostayed stop");
        host.stop();
    }

    private Launcher start(String sections, String... enabledEvents) throws IOException {
        // The config is written first, because the launcher is started on this run folder.
        TestConfig.write(run, sections, enabledEvents);
        host = Launcher.start(run, false);
        return host;
    }

    private ServerPlayer player(String name) {
        return host.server().m_6846_().m_11255_(name);
    }

    /** Ticks one at a time, letting real time pass for the stand-in's answer, until a line contains the text. */
    static List<String> tickUntil(Launcher host, String text) {
        List<String> lines = new ArrayList<>();
        // Each round is one tick plus a short real-time wait, so an answer produced off the tick
        // can arrive. After 2000 rounds the assert below fails with the text.
        for (int tick = 0; tick < 2000 && lines.stream().noneMatch(line -> line.contains(text)); tick++) {
            lines.addAll(host.run("/tick 1"));
            lines.addAll(host.run("/wait 5"));
        }
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), text);
        return lines;
    }

    static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void samsCopyJoinsFollowsAnswersTurnsWrongFightsBackAndVanishes() throws IOException {
        start("[api_keys]\ngroq_api_key = \"gsk_test\"\n", "THE_ONE_WHO_STAYED");
        host.startLocalServices("gsk_test");
        ServerPlayer dev = player("Dev");
        host.run("/join Sam");
        // Sam's chat lines give the copy something to draw on before he leaves.
        for (int i = 0; i < 15; i++) {
            host.run("/as Sam lol line " + i);
        }
        host.run("/tick 6000");
        host.run("/leave Sam");
        // A stone wall from x -8 to 8 at z 4, 64 to 66 high. The ray check below needs the copy's
        // spot to be out of Dev's sight.
        host.run("/fill -8 64 4 8 66 4 minecraft:stone");
        List<String> started = host.run("/tick 300");
        assertTrue(has(started, "[EventDirector] player=Dev event=THE_ONE_WHO_STAYED started=true"), started.toString());
        assertTrue(started.contains("[system] Sam joined the game"));
        String[] spawn = started.stream().filter(line -> line.startsWith("[spawn] alexhorror:fake_player")).findFirst().orElseThrow().split(" ");
        // Fields 3 to 5 are the block's x y z. For block 2 64 6 this gives 2.5, 65.4, 6.5:
        // centred, and raised toward head height.
        Vec3 spot = new Vec3(Integer.parseInt(spawn[3]) + 0.5, Integer.parseInt(spawn[4]) + 1.4, Integer.parseInt(spawn[5]) + 0.5);
        assertEquals(HitResult.Type.BLOCK, dev.m_9236_().m_45547_(new ClipContext(dev.m_146892_(), spot, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, dev)).m_6662_(), "hidden from Dev");
        FakePlayerEntity copy = host.server().m_129783_().entities().stream().filter(FakePlayerEntity.class::isInstance)
                .map(FakePlayerEntity.class::cast).findFirst().orElseThrow();
        assertEquals("Sam", copy.getPlayerName());
        // After 300 ticks the copy must be within 7.5 blocks of Dev.
        assertTrue(copy.m_20270_(dev) <= 7.5F, "follows Dev: " + copy.m_20270_(dev));

        // A line without a slash is chat from Dev.
        host.run("sam are you there");
        long asked = host.server().m_129783_().m_46467_();
        List<String> answered = tickUntil(host, "[system] <Sam>");
        assertTrue(answered.contains("[system] <Sam> sam are you there"), "the stand-in's line: " + answered);
        // The reply must come at least 30 game ticks after the question.
        assertTrue(host.server().m_129783_().m_46467_() - asked >= 30, "not before its reaction and typing delay");

        DiscLootConfig.setApiKeys("gsk_refused", "");
        host.run("sam where did you go");
        List<String> refused = tickUntil(host, "[system] <Sam>");
        assertTrue(has(refused, "groq answered status=401") && refused.contains("[system] <Sam> near you"), refused.toString());

        // Sam logs back in and moves 300 blocks off while his copy is near Dev. One tick is enough
        // to flag it and switch to WRONG.
        host.run("/join Sam");
        host.run("/as Sam /tp 300.5 64 300.5");
        assertTrue(has(host.run("/tick 1"), "online contradiction copied=Sam reason=copied_logged_in_far phase=WRONG"));

        host.run("/attack 8");
        // One hit of 8 keeps the copy WRONG. The second turns it DEFENSIVE, and within 80 ticks it
        // deals 1.0 to Dev.
        assertTrue(answer(host, "/theonewhostayed status").contains("phase=WRONG"));
        host.run("/attack 8");
        assertTrue(answer(host, "/theonewhostayed status").contains("phase=DEFENSIVE"));
        assertTrue(has(host.run("/tick 80"), "[damage] Dev took 1.0 (mob_attack)"), "the copy hits back");

        // The three hits add up to 22. The eye flicker packet lasts 60 ticks.
        List<String> killed = host.run("/attack 6");
        assertTrue(copy.hasWhiteEyesRevealed());
        assertTrue(has(killed, "[sound] alexhorror:glitch_effect") && killed.contains("[packet→Dev] MoonEyesFlickerPacket[ticks=60]"), killed.toString());
        // Vanishing takes exactly 60 ticks: Sam is still there after 59 and gone at the 60th.
        assertFalse(has(host.run("/tick 59"), "left the game"));
        assertTrue(host.run("/tick 1").contains("[system] Sam left the game"));
        assertEquals("inactive", answer(host, "/theonewhostayed status"));
    }

    @Test
    void theKeyIsTheConfigsElseThePropertysAndTheHostsIsSharedInMultiplayerOnlyWhenAllowed() throws IOException {
        // No key in the config, and the host's key is not shared in multiplayer.
        start("[api_keys]\nuse_server_api_keys_for_multiplayer = false\n");
        assertEquals(FAILED + "GROQ_KEY_MISSING", answer(host, "/theonewhostayed start Dev"));
        System.setProperty("alexhorror.groq.apiKey", "gsk_property");
        try {
            // With Dev alone, the property key is taken, so the start gets as far as finding no
            // candidate.
            assertEquals(FAILED + "NO_ELIGIBLE_CANDIDATE", answer(host, "/theonewhostayed start Dev"), "alone, the key is there");
            host.run("/join Sam");
            // Once Sam is online the game is multiplayer, and with sharing off the property key is
            // not used.
            assertEquals(FAILED + "GROQ_KEY_MISSING", answer(host, "/theonewhostayed start Dev"), "with Sam, it is not shared");
            host.startLocalServices("gsk_property").close();
            host.run("/leave Sam");
            assertEquals("Preview: yeah", answer(host, "/theonewhostayed testreply Dev so what now"), "nothing answers: the fallback");
        } finally {
            // The property is JVM-wide, so it is cleared even when an assert fails.
            System.clearProperty("alexhorror.groq.apiKey");
        }
    }

    @Test
    void chatIsKeptWithTheWorldAndCommandsAreNot() throws IOException {
        start("");
        host.run("/join Sam");
        host.run("/as Sam first");
        host.run("/as Sam /theonewhostayed status");
        host.run("/as Sam second");
        // The restart uses the same run folder. Sam's two chat lines are still there, and his
        // command was never counted as chat.
        host.stop();
        host = Launcher.start(run, false);
        host.run("/join Sam");
        assertTrue(answer(host, "/theonewhostayed data Sam").startsWith("Sam samples=2 chat=2 "));
    }

    @Test
    void aCopyHitToLowHealthWhileVanishingStillVanishes() throws IOException {
        start("");
        assertTrue(answer(host, "/theonewhostayed selftest").startsWith("The One Who Stayed self-test started."));
        // The copy is set vanishing before the hit of 15. It stays VANISHING, never strikes back,
        // and the scene ends within 60 ticks.
        host.run("/theonewhostayed vanish");
        host.run("/attack 15");
        assertTrue(answer(host, "/theonewhostayed status").contains("phase=VANISHING"));
        List<String> lines = host.run("/tick 60");
        assertFalse(has(lines, "(mob_attack)"), lines.toString());
        assertEquals("inactive", answer(host, "/theonewhostayed status"));
    }

    @Test
    void hitsAndDeathsOfOtherFakePlayersLeaveTheSceneAlone() throws IOException {
        start("");
        ServerPlayer dev = player("Dev");
        assertTrue(answer(host, "/theonewhostayed selftest").startsWith("The One Who Stayed self-test started."));
        String before = answer(host, "/theonewhostayed status");
        host.run("/summon alexhorror:fake_player 0.5 64 -2.5");
        // The summoned fake player is picked out by its empty name.
        FakePlayerEntity other = host.server().m_129783_().entities().stream().filter(FakePlayerEntity.class::isInstance)
                .map(FakePlayerEntity.class::cast).filter(fake -> fake.getPlayerName().isEmpty()).findFirst().orElseThrow();
        other.m_6469_(dev.m_284548_().m_269111_().m_269075_(dev), 5.0F);
        // A 5-point hit leaves it 15. The 20 that follow kill it.
        assertEquals(15.0F, other.m_21223_());
        other.m_6469_(dev.m_284548_().m_269111_().m_269075_(dev), 20.0F);
        assertFalse(other.m_6084_());
        // Neither hit nor the death reaches the scene's log, and its status is unchanged.
        assertFalse(has(host.output(), "[TheOneWhoStayed] hurt") || has(host.output(), "[TheOneWhoStayed] death"));
        assertEquals(before, answer(host, "/theonewhostayed status"));
    }
}
