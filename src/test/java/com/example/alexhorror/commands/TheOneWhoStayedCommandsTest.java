package com.example.alexhorror.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.entity.FakePlayerEntity;
import com.example.alexhorror.entity.WhiteEyesOverlayMode;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /theonewhostayed at the console, its whole command tree. */
class TheOneWhoStayedCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        // The services run with this key, but the config holds none until setApiKeys, so the first
        // start fails with GROQ_KEY_MISSING.
        host.startLocalServices("gsk_test");
    }

    @AfterEach
    void stop() {
        // A scene a failed assertion left running is stopped before the server; with none running,
        // its answer is ignored.
        host.run("/theonewhostayed stop");
        host.stop();
    }

    private String say(String command) {
        List<String> lines = host.run(command);
        // This keeps the last system line to Dev and falls back to the whole output, so a failed
        // match shows what came back.
        return lines.stream().filter(line -> line.startsWith("[system→Dev]")).reduce((a, b) -> b).orElse(lines.toString());
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private FakePlayerEntity copy() {
        return host.server().m_129783_().entities().stream().filter(FakePlayerEntity.class::isInstance)
                .map(FakePlayerEntity.class::cast).findFirst().orElseThrow();
    }

    @Test
    void everySubcommandAnswersAndActs() {
        host.run("/join Kim");
        // One chat line gives Kim samples=1 chat=1, the data behind the thin_data count.
        host.run("/as Kim hi all");
        host.run("/as Kim /tp 50.5 64 0.5");
        // At 50 blocks Kim is not absent; once 200 blocks off Kim qualifies except for having 1 of
        // 15 samples.
        assertEquals("[system→Dev] Kim: not_absent", say("/theonewhostayed candidates Dev"));
        host.run("/as Kim /tp 200.5 64 0.5");
        assertEquals("[system→Dev] The One Who Stayed failed: GROQ_KEY_MISSING", say("/theonewhostayed start Dev"));
        assertEquals("[system→Dev] Kim: thin_data=1/15", say("/theonewhostayed candidates Dev"));
        assertEquals("[system→Dev] Kim samples=1 chat=1 voiceText=0 approvedClips=0 communicationEligible=false "
                + "voicePlaybackEligible=false", say("/theonewhostayed data Kim"));
        // With no key, the preview is the fixed reply "yeah"; with the key set it becomes the
        // service's answer.
        assertEquals("[system→Dev] Preview: yeah", say("/theonewhostayed testreply Kim so what now"), "no key: the fallback");
        DiscLootConfig.setApiKeys("gsk_test", "");
        assertEquals("[system→Dev] Preview: so what now", say("/theonewhostayed testreply Kim so what now"));
        assertEquals("[system→Dev] inactive", say("/theonewhostayed status"));
        assertEquals("[system→Dev] The One Who Stayed stop failed: NO_ACTIVE_SCENE", say("/theonewhostayed stop"));

        host.run("/fill -8 64 4 8 66 4 minecraft:stone");
        assertEquals("[system→Dev] The One Who Stayed started", say("/theonewhostayed start Dev Kim"));
        assertEquals("Kim", copy().getPlayerName());
        assertTrue(say("/theonewhostayed status").startsWith("[system→Dev] active copied=Kim target="), "status");
        // No voice chat mod is loaded, so the transcriber reports voicechat=missing and no
        // sessions.
        assertTrue(say("/theonewhostayed status").endsWith("liveTranscriber=voicechat=missing sessions=0"));
        assertEquals("[system→Dev] The One Who Stayed stopped", say("/theonewhostayed stop"));
        assertTrue(host.server().m_129783_().entities().stream().noneMatch(FakePlayerEntity.class::isInstance), "the copy is gone");

        // The self-test copies Dev himself, so getPlayerName is Dev below.
        assertTrue(say("/theonewhostayed selftest").startsWith("[system→Dev] The One Who Stayed self-test started."));
        assertEquals("Dev", copy().getPlayerName());
        assertTrue(say("/theonewhostayed voice Dev hey you").startsWith("[system→Dev] Live voice simulation: accepted_"));
        // The simulated voice line is answered on the next tick, not during the command.
        assertTrue(has(host.run("/tick 1"), "reply start copied=Dev addressed=Dev"));
        assertEquals("[system→Dev] The One Who Stayed white eyes overlay is visible on the active copy. Eye mask: 2x2",
                say("/theonewhostayed eyes tall"));
        assertTrue(copy().hasWhiteEyesRevealed() && copy().whiteEyesOverlayMode() == WhiteEyesOverlayMode.TALL);
        // The argument "2x1" selects the ALEX mask mode.
        say("/theonewhostayed eyes 2x1");
        assertEquals(WhiteEyesOverlayMode.ALEX, copy().whiteEyesOverlayMode());
        List<String> vanish = host.run("/theonewhostayed vanish");
        assertTrue(vanish.contains("[system→Dev] The One Who Stayed vanish started") && has(vanish, "[sound] alexhorror:glitch_effect")
                && vanish.contains("[packet→Dev] MoonEyesFlickerPacket[ticks=60]"), vanish.toString());
        // The flicker lasts 60 ticks, and after them the copy leaves with a "left the game" line.
        assertTrue(host.run("/tick 60").contains("[system] Dev left the game"));

        // With no copy left after vanish, eyes with no argument first starts a self-test and uses
        // the AUTO mask.
        assertTrue(say("/theonewhostayed eyes").endsWith("Eye mask: auto (traced from the copied skin)"), "starts a self-test");
        assertEquals(WhiteEyesOverlayMode.AUTO, copy().whiteEyesOverlayMode());
    }
}
