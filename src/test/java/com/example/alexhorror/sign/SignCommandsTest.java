package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /testsign, /clearchat, /chatinfo and /alexllm at the console. */
class SignCommandsTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() throws Exception {
        TestConfig.write(run, "", "SIGN_LISTENING");
        host = Launcher.start(run, false);
        host.run("/tp 0.5 64 0.5 0 0");
    }

    @AfterEach
    void stop() {
        // System properties are shared by the whole JVM, so the key is cleared before the next
        // test runs.
        System.clearProperty("alexhorror.groq.apiKey");
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void testSignPlacesThroughEachPath() {
        // The list is copied because the sign only shows up on the following tick, whose lines are
        // appended.
        List<String> reply = new ArrayList<>(host.run("/testsign reply who is there"));
        reply.addAll(host.run("/tick 1"));
        assertTrue(has(reply, "[system→Dev] Alex is answering \"who is there\" for Dev."), reply.toString());
        assertTrue(has(reply, "[sign] 0 64 -2 "), reply.toString());
        // Its built-in answers "dont turn around" and "someone just stepped behind you" are above a plain call's ceiling.
        assertTrue(reply.stream().noneMatch(line -> line.contains("turn around") || line.contains("stepped")), reply.toString());

        // This moves 40 blocks east, away from the reply sign, so the new sign at 40 64 -2 is its
        // own.
        host.run("/tp 40.5 64 0.5 0 0");
        List<String> ambient = host.run("/testsign ambient");
        assertTrue(has(ambient, "[system→Dev] Alex left a "), ambient.toString());
        assertTrue(has(host.run("/tick 1"), "[sign] 40 64 -2 "));

        host.run("/tp 0.5 64 0.5 0 0");
        // Before the hill is built, nothing counts as a cave mouth.
        assertTrue(has(host.run("/testsign cave"), "[system→Dev] No cave mouth in sight of Dev."));
        host.run("/fill 20 64 -5 30 69 5 minecraft:stone");
        host.run("/fill 20 64 0 27 65 0 minecraft:air");
        List<String> cave = host.run("/testsign cave");
        assertTrue(has(cave, "[system→Dev] A warning sign stands at a cave mouth near Dev."), cave.toString());
        assertTrue(has(cave, "[CaveEntranceSign] player=Dev"), cave.toString());

        host.run("/tp -80.5 64 0.5 0 0");
        List<String> noise = host.run("/testsign noise");
        assertTrue(has(noise, "[sign] -81 64 -3  | Cave noise. |"), noise.toString());
        // At y=40 there is no room behind Dev, and the command answers so instead of placing a
        // sign.
        host.run("/tp -80.5 40 0.5 0 0");
        assertTrue(has(host.run("/testsign noise"), "[system→Dev] No room for a sign behind Dev."));
    }

    @Test
    void chatInfoShowsTheTicketAndClearChatDropsIt() {
        assertTrue(has(host.run("/chatinfo"), "[system→Dev] ticket=none, approvedBacklog=0, cooldownRemainingMs=0"));
        host.run("alex are you there?");
        // 31 ticks let the chat message become an active ticket.
        host.run("/tick 31");
        List<String> info = host.run("/chatinfo");
        assertTrue(has(info, "ticket=active, source=chat, relevance=0.90"), info.toString());
        assertTrue(has(info, "llm=status=no_key"), info.toString());
        assertTrue(has(host.run("/clearchat"), "[system→Dev] Cleared Dev's conversation with Alex."));
        assertTrue(has(host.run("/chatinfo"), "ticket=none"));
        // After the clear, no sign may appear even 200 ticks later.
        assertEquals(0, host.run("/tick 200").stream().filter(line -> line.startsWith("[sign]")).count());

        // Without a key this call can only end in a fallback, so the single outcome gives a ratio
        // of 1.00.
        host.run("alex?");
        host.run("/tick 200");
        List<String> after = host.run("/chatinfo");
        assertTrue(has(after, "[system→Dev] outcomes=1, fallbackRatio=1.00"), after.toString());
    }

    @Test
    void alexLlmShowsTheStatusAndMakesATestCall() {
        List<String> missing = host.run("/alexllm");
        assertTrue(has(missing, "status=no_key"), missing.toString());
        assertTrue(has(missing, "GROQ_KEY_MISSING"), missing.toString());

        // The local service and the property use the same key, so the test call succeeds; a
        // different key is refused with 401.
        host.startLocalServices("gsk_test");
        System.setProperty("alexhorror.groq.apiKey", "gsk_test");
        assertTrue(has(host.run("/alexllm"), "url=http://127.0.0.1:"));
        List<String> answered = tickUntil("Groq answered");
        assertTrue(has(answered, "[system→Dev] Groq answered: 'write the sign' guard=accepted"), answered.toString());

        System.setProperty("alexhorror.groq.apiKey", "gsk_wrong");
        host.run("/alexllm");
        assertTrue(has(tickUntil("Groq test call failed"), "Groq test call failed: groq answered status=401"));
    }

    /** Ticks until a line holding {@code text} is printed (the answer comes off the server thread); at most 10 s. */
    private List<String> tickUntil(String text) {
        List<String> out = new java.util.ArrayList<>();
        // At most 100 waits of 100 ms. If the text never comes, the collected lines are returned
        // as they are, and the assertion shows them.
        for (int i = 0; i < 100 && !has(out, text); i++) {
            host.run("/wait 100");
            out.addAll(host.run("/tick 1"));
        }
        return out;
    }
}
