package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SIGN_LISTENING: Alex answers a line said to her with a sign behind the player; SIGN_AMBIENT: signs on her own. */
class SignListeningTest {
    @TempDir
    Path run;
    private Launcher host;

    private Launcher start(Path dir, String sections, String... enabledEvents) throws IOException {
        TestConfig.write(dir, sections, enabledEvents);
        host = Launcher.start(dir, false);
        // Facing +z at 0.5 64 0.5, so behind is 0 64 -2.
        host.run("/tp 0.5 64 0.5 0 0");
        return host;
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void aLineSaidToAlexIsAnsweredWithGroqsSignBehindThePlayer() throws IOException {
        start(run, "[api_keys]\ngroq_api_key = \"gsk_test\"\n", "SIGN_LISTENING");
        // The key matches the config's, so the local services accept the requests.
        host.startLocalServices("gsk_test");
        host.run("alex are you there?");
        host.run("/tick 100");
        // Ticks give no real time; /wait lets the answer arrive before the ticks that place the
        // sign.
        host.run("/wait 1500");
        List<String> answered = host.run("/tick 5");
        // The stand-in answers with the prompt's last line; the sign voice's guard and the grounding let it through.
        assertEquals(1, count(answered, "[sign] 0 64 -2 write the sign |"), answered.toString());
        assertEquals(1, count(answered, "status=ACCEPTED"), answered.toString());
    }

    @Test
    void withoutAKeyTheBuiltInLinesAnswerAndBlankOrMalformedLinesPlaceNothing() throws IOException {
        start(run, "", "SIGN_LISTENING");
        host.run("?!");
        // U+FFFD, the Unicode replacement character, marks a malformed line.
        host.run("hello \uFFFD there");
        assertEquals(0, count(host.run("/tick 200"), "[sign]"));
        host.run("alex are you there?");
        List<String> answered = host.run("/tick 100");
        assertEquals(1, count(answered, "reason=no_key"), answered.toString());
        assertTrue(answered.stream().anyMatch(line -> line.matches(
                "\\[sign] 0 64 -2 (yes|stay right \\| there|i placed these \\| signs) \\|.*")), answered.toString());
    }

    @Test
    void listeningRules() throws IOException {
        start(run, "", "SIGN_LISTENING");
        host.run("/join Sam");
        // Talking to a friend opens no ticket; the same words said to Alex do.
        host.run("sam come look at this");
        assertEquals(0, count(host.run("/tick 200"), "[sign]"));
        host.run("alex come look at this");
        assertEquals(1, count(host.run("/tick 300"), "[sign]"));
        // Alex waits 30 s after an answer before she gives another.
        host.run("/tp 100.5 64 0.5 0 0");
        host.run("alex?");
        // 300 ticks is 15 s at 20 a second, still inside the 30 s wait.
        assertEquals(0, count(host.run("/tick 300"), "[sign]"));
    }

    @Test
    void ambientSignsComeAtTheirPaceOutsideAnotherSignsAreaAndNotWhenDisabled() throws IOException {
        start(run, "[signs]\nminutes_between_signs = 1\n", "SIGN_AMBIENT");
        host.run("/join Sam");
        host.run("/as Sam /tp 3.5 64 0.5");
        // One minute is 1200 ticks: none by 1100, one by 1300.
        assertEquals(0, count(host.run("/tick 1100"), "[SignController] ambient"));
        List<String> due = host.run("/tick 200");
        // Both were due: the first sign marks the area, so the other player close by gets none.
        assertEquals(1, count(due, "[SignController] ambient"), due.toString());
        assertEquals(1, count(due, "[sign] "), due.toString());
        host.run("/as Sam /tp 200.5 64 0.5");
        // 200 blocks away, outside that area, Sam gets one.
        assertEquals(1, count(host.run("/tick 40"), "[SignController] ambient player=Sam"));
        host.stop();

        start(run.resolve("off"), "[signs]\nminutes_between_signs = 1\n");
        // No event enabled: 2500 ticks, over two minutes, bring no sign.
        assertEquals(0, count(host.run("/tick 2500"), "[sign]"));
    }
}
