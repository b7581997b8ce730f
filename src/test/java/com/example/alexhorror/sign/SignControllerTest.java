package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import launcher.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Fixed signs behind and ahead of a player, the area limit, reading a sign and the look-behind prompt. */
class SignControllerTest {
    @TempDir
    Path run;
    private Launcher host;
    private ServerPlayer dev;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        dev = host.server().m_6846_().m_11255_("Dev");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void fixedSignsStandBehindOrAheadFacingThePlayerAndKeepToTheAreaLimit() {
        host.run("/tp 0.5 40 0.5");
        // At y 40 there is no free block behind the player, so false comes back.
        assertFalse(SignController.spawnFixedSignBehind(dev.m_284548_(), dev, "no room in stone"));
        host.run("/tp 0.5 64 0.5 0 0");
        assertTrue(SignController.spawnFixedSignBehind(dev.m_284548_(), dev, "closer and\ncloser and\ncloser"));
        List<String> behind = host.run("/tick 1");
        // Yaw 0 faces +z, so two blocks behind z 0.5 is block z -2; three lines and an empty
        // fourth.
        assertTrue(has(behind, "[sign] 0 64 -2 closer and | closer and | closer |"), behind.toString());
        // The area had a sign just now: another fixed one waits, a sign an event needs to finish does not.
        assertFalse(SignController.spawnFixedSignAhead(dev.m_284548_(), dev, "no way out", 8));
        assertTrue(SignController.spawnEventPayoffSignAhead(dev.m_284548_(), dev, "i warned you", 3));
        List<String> ahead = host.run("/tick 1");
        // Three blocks ahead is z 3.
        assertTrue(has(ahead, "[sign] 0 64 3 i warned you |  |  |"), ahead.toString());
        // Rotation 8 of 16 is a half turn, facing back toward the player.
        assertTrue(host.output().contains("[block] 0 64 3 minecraft:oak_sign{rotation=8}"), "turned back toward the player");
    }

    @Test
    void aReadSignIsObservedAndALookBehindPromptAnswersOnceThePlayerTurnsAway() {
        host.run("/tp 0.5 64 0.5 0 0");
        assertTrue(SignController.spawnFixedSignBehind(dev.m_284548_(), dev, "look behind you"));
        host.run("/tick 5");
        // Yaw 180 faces -z, toward the sign at z -2.
        host.run("/tp 0.5 64 0.5 180 23");
        List<String> read = host.run("/tick 5");
        assertTrue(has(read, "[SignObservationTracker] read player=Dev pos=0 64 -2 text='look behind you'"), read.toString());
        assertTrue(has(read, "[AlexEventObservation] player=Dev event=theotheralex:sign_read observability=SIGN_READ"), read.toString());
        assertFalse(has(read, "alex_behind_you"), "not while still reading it");
        // Facing +z again puts the sign behind; only now may the prompt play.
        host.run("/tp 0.5 64 0.5 0 0");
        List<String> turned = host.run("/tick 5");
        assertEquals(1, turned.stream().filter(line -> line.equals("[sound→Dev] alexhorror:alex_behind_you")).count(), turned.toString());
        assertFalse(has(host.run("/tick 20"), "alex_behind_you"), "once");
    }

    @Test
    void aPlainSignGlowsAndASignWithNoFirstLineStillGetsItsText() {
        host.run("/tp 0.5 64 0.5 0 0");
        assertTrue(SignController.spawnEventPayoffSignAhead(dev.m_284548_(), dev, "closer", 3));
        // Null text still places a sign, at z 6 with four empty lines.
        assertTrue(SignController.spawnEventPayoffSignAhead(dev.m_284548_(), dev, null, 6));
        List<String> placed = host.run("/tick 1");
        SignBlockEntity plain = (SignBlockEntity) dev.m_284548_().m_7702_(new BlockPos(0, 64, 3));
        assertTrue(plain.m_277157_(true).m_276885_(), "its text glows");
        assertTrue(placed.contains("[sign] 0 64 6  |  |  |"), placed.toString());
    }

    @Test
    void aVoiceClipThatCameBackBlankNoLongerHoldsTheSpeakersTurn() {
        ConversationTurnBuffer voice = new ConversationTurnBuffer(FinalizedConversationTurn.Source.VOICE, 1500L, 8000L);
        UUID speaker = UUID.randomUUID();
        UUID clip = UUID.randomUUID();
        voice.recordVoiceCapture(speaker, clip, 0L, 1000L);
        // Whitespace only; this clip's start at 0 must not bear on the later line.
        voice.addFragment(speaker, " \n ", clip, 1.0, 2000L);
        voice.addFragment(speaker, "are you there", null, 1.0, 20_000L);
        assertEquals(List.of(), voice.drainReady(20_100L), "the later line is not cut short by the blank clip's start");
        // By 21_500, the line's 20_000 plus the buffer's 1500, it is ready.
        assertEquals("are you there", voice.drainReady(21_500L).get(0).combinedText());
    }

    @Test
    void groundingTakesNoOrdinaryFirstWordForANameAndNamesNoOneMerelyNearby() {
        SignGroundingBrief brief = new SignGroundingBrief(SignResponseMode.DIRECT_INVOCATION, "", null, null, null, Set.of(),
                Set.of(), Set.of(), Set.of(), SignThreatIntensityPolicy.ThreatLevel.HIGH, null, null, null, false, null, 0L);
        assertNull(SignGroundingValidator.rejectionReason("You heard me", brief));
        // An unsupported name is refused at the start and at the end alike.
        assertEquals("unsupported_named_entity", SignGroundingValidator.rejectionReason("Steve heard you", brief));
        assertEquals("unsupported_named_entity", SignGroundingValidator.rejectionReason("you heard Steve", brief));
        ConversationEntityReference nearby =
                new ConversationEntityReference("Sam", ConversationEntityReference.AllowedUse.MENTION_ONLY, Long.MAX_VALUE);
        // Mention-only does not let the text use the name.
        assertFalse(nearby.authorizesName("Sam", 0L));
    }

    @Test
    void wrapLinesHonoursLineBreaksAndCutsWordsTooLongForALine() {
        assertEquals(List.of("i always watch", "you sleep"), SignTextLayout.wrapLines("i always watch\nyou sleep", 15, 4));
        // "next time you wont" is 18 characters, over 15, so "wont" moves down.
        assertEquals(List.of("next time you", "wont survive"), SignTextLayout.wrapLines("next time you wont survive", 15, 4));
        // 17 letters: cut after 15, the rest starts the next line.
        assertEquals(List.of("abcdefghijklmno", "pq end"), SignTextLayout.wrapLines("abcdefghijklmnopq end", 15, 4));
        // Three lines in, at most 2 kept.
        assertEquals(2, SignTextLayout.wrapLines("a\nb\nc", 15, 2).size());
    }
}
