package com.example.alexhorror.voice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.TestConfig;

import java.io.IOException;
import java.nio.file.Path;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without Simple Voice Chat the voice echo answers that it is not installed and never starts on its own. */
class VoiceCommandsTest {
    @TempDir
    Path run;

    @Test
    void voiceStatusAndEchoAnswerWithoutTheModAndTheDirectorNeverStartsTheEcho() throws IOException {
        TestConfig.write(run, "[horror_intensity]\npreset = \"NIGHTMARE\"\n", "VOICE_ECHO");
        Launcher host = Launcher.start(run, false);
        // No @AfterEach here; finally stops the host even when an assertion fails.
        try {
            host.run("/join Sam");
            assertTrue(host.run("/alexdirector voice Sam").contains(
                    "[system→Dev] [AlexVoice] player=Sam voicechat=missing sessions=0 approvedClips=0 transcripts=0"));
            assertTrue(host.run("/alexdirector voice Nobody").contains("[system→Dev] No player was found"));
            assertTrue(host.run("/testvoiceecho").contains(
                    "[system→Dev] Voice echo failed: VOICECHAT_NOT_INSTALLED (this event needs the Simple Voice Chat mod)"));
            assertTrue(host.run("/testvoiceecho Nobody").contains("[system→Dev] No player was found"));
            // The event is enabled under NIGHTMARE, yet 4000 ticks never start it without the mod.
            assertFalse(host.run("/tick 4000").stream().anyMatch(line -> line.contains("[EventDirector]")));
        } finally {
            host.stop();
        }
    }
}
