package com.example.alexhorror.sign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A friend's death, low health, a totem, a respawn and a trap each leave their sign, one per cooldown. */
class EscalatedSignsTest {
    @TempDir
    Path run;

    private List<String> play(String name, Consumer<Launcher> scene) {
        // Each scene gets its own world directory, so one scene's cooldown cannot block another's
        // sign.
        Launcher host = Launcher.start(run.resolve(name), false);
        try {
            host.run("/tp 0.5 64 0.5 0 0");
            scene.accept(host);
            // Two extra ticks give the sign time to be placed before the output is read.
            host.run("/tick 2");
            return host.output();
        } finally {
            host.stop();
        }
    }

    private static boolean placed(List<String> lines, String trigger, String lineRegex) {
        // A match needs both the placement log with an allowed line and an actual sign block in
        // the output.
        return lines.stream().anyMatch(line -> line.matches(".*\\[EscalatedSigns] player=Dev trigger=" + trigger
                + " line='(" + lineRegex + ")' placed=true"))
                && lines.stream().anyMatch(line -> line.startsWith("[sign] "));
    }

    @Test
    void eachTriggerLeavesItsSignOncePerCooldown() {
        List<String> friend = play("friend", host -> {
            host.run("/join Sam");
            host.run("/as Sam /kill");
        });
        assertTrue(placed(friend, "friend_died", "you cant save anyone|sam was first|whos next\\?"), friend.toString());

        List<String> hurt = play("hurt", host -> {
            // 17 damage leaves low health, which triggers first. The totem used by the next 10
            // damage falls inside that cooldown.
            host.run("/damage 17");
            host.run("/give minecraft:totem_of_undying");
            host.run("/damage 10");
        });
        assertTrue(placed(hurt, "low_health", "next time you wont survive"), hurt.toString());
        assertTrue(hurt.contains("[totem] Dev was saved by a totem of undying"));
        assertFalse(hurt.stream().anyMatch(line -> line.contains("trigger=totem")), "within the cooldown");

        List<String> totem = play("totem", host -> {
            host.run("/give minecraft:totem_of_undying");
            // A fresh world with no earlier sign, so the totem trigger is not held back. The 30
            // damage would kill without the totem.
            host.run("/damage 30");
        });
        assertTrue(placed(totem, "totem", "next time you wont survive"), totem.toString());

        List<String> respawn = play("respawn", host -> {
            host.run("/kill");
            host.run("/respawn");
            // The sign after a respawn needs these 140 ticks to appear.
            host.run("/tick 140");
        });
        assertTrue(placed(respawn, "respawned", "welcome back|one day you wont wake up again"), respawn.toString());

        List<String> trapped = play("trapped", host -> EscalatedSigns.trapped(host.server().m_6846_().m_11255_("Dev")));
        assertTrue(placed(trapped, "trapped", "you cant escape this nightmare|no way out"), trapped.toString());
        // Dev faces positive z from 0.5 64 0.5, so "ahead" is eight blocks out at z=8.
        assertTrue(trapped.contains("[block] 0 64 8 minecraft:oak_sign{rotation=8}"), "ahead of the player, facing them");
    }
}
