package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import launcher.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nickname learning from chat between players on the console, and /alex forget. */
class NicknamesTest {
    @TempDir
    Path run;
    private Launcher host;

    @BeforeEach
    void start() {
        host = Launcher.start(run, false);
        host.run("/join Sam");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private String nameOf(String username) {
        ServerPlayer player = host.server().m_6846_().m_11255_(username);
        // Falls back to the username while no nickname is adopted for that player.
        return Nicknames.nameFor(host.server(), player.m_20148_(), username);
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void callMeIsAdoptedOnTheThirdTime() {
        host.run("call me Bob");
        // Counts ignore case: "Bob" and "bob" are the same token, and the adopted name is stored
        // in lower case.
        host.run("my name is bob");
        assertEquals("Dev", nameOf("Dev"));
        assertTrue(has(host.run("call me bob"), "[AlexNickname] adopted 'bob' for Dev"));
        assertEquals("bob", nameOf("Dev"));
    }

    @Test
    void shortMessagesAndRepliesTeachTheAddressedPlayersName() {
        host.run("hey bobby");
        // Sam's reply counts as a sighting, so the second "hey bobby" reaches a count of three.
        host.run("/as Sam what");
        List<String> third = host.run("hey bobby");
        assertTrue(has(third, "[AlexNickname] target=Sam token=bobby source=duo count=3"));
        assertTrue(has(third, "[AlexNickname] adopted 'bobby' for Sam"));
        assertEquals("bobby", nameOf("Sam"));
        assertEquals("Dev", nameOf("Dev"));
    }

    @Test
    void forgetAndForgetAllAnswerAndForget() {
        for (int i = 0; i < 3; i++) {
            host.run("call me bob");
            host.run("/as Sam call me sammy");
        }
        // Plain forget clears only the asking player's nickname.
        assertTrue(has(host.run("/as Sam /alex forget"), "[system→Sam] Alex forgot what your friends call you."));
        assertEquals("Sam", nameOf("Sam"));
        assertEquals("bob", nameOf("Dev"));

        List<String> refused = host.run("/as Sam /alex forget all");
        // Sam's "forget all" is rejected, and Dev's nickname stays.
        assertTrue(has(refused, "[system→Sam] Incorrect argument for command"));
        assertEquals("bob", nameOf("Dev"));

        assertTrue(has(host.run("/alex forget all"), "[system→Dev] Alex forgot every learned nickname."));
        assertEquals("Dev", nameOf("Dev"));
    }

    @Test
    void withSeveralNearbyOnlyTheOneLookedAtIsCreditedAndUsernamesNeverCount() {
        host.run("/join Pat");
        host.run("/as Sam /tp 5.5 64 0.5");
        host.run("/as Pat /tp 0.5 64 5.5");
        // Yaw -90 faces positive x, toward Sam; Pat stands off to the side at positive z.
        host.run("/tp 0.5 64 0.5 -90 0");
        List<String> lines = host.run("hey bobby");
        assertTrue(has(lines, "target=Sam token=bobby source=gaze"));
        // A reply from a player who was not looked at credits nobody.
        assertFalse(has(host.run("/as Pat what"), "target=Pat"));
        // A player's own username is never counted as a nickname.
        assertFalse(has(host.run("hey sam"), "[AlexNickname]"));
    }

    @Test
    void adoptionNeedsThreeSightingsAndTwiceTheRunnerUp() {
        assertNull(Nicknames.adopted(Map.of("bob", 2)));
        // Three beats two but is not twice it. Four against two is exactly twice and passes.
        assertNull(Nicknames.adopted(Map.of("bob", 3, "rob", 2)));
        assertEquals("bob", Nicknames.adopted(Map.of("bob", 4, "rob", 2)));
    }

    @Test
    void onlyShortAddressingMessagesNameSomeone() {
        assertEquals("sammy", Nicknames.addressedToken("hey sammy"));
        assertEquals("sammy", Nicknames.addressedToken("follow me sammy"));
        // "bro" is not taken as a name, and long messages never name anyone.
        assertNull(Nicknames.addressedToken("hey bro"));
        assertNull(Nicknames.addressedToken("sammy are you coming to the base with us or not"));
        // "call me" followed by "home" is not read as a self-introduction.
        assertNull(Nicknames.selfIntroduction("call me home"));
    }
}
