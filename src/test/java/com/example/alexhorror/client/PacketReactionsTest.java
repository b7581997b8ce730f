package com.example.alexhorror.client;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client reacts to the packets the server sends it: the moon-eyes flicker and a returned pet's eyes. */
class PacketReactionsTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void theFlickerStartsOnItsPacketAndAReturnedPetsEyesShowWhileItIsBack() {
        host = Launcher.start(run, true);
        host.run("/summon minecraft:wolf 100 64 0");
        host.run("/tame minecraft:wolf");
        Entity wolf = host.server().m_129783_().entities().stream()
                .filter(e -> e.m_6095_().toString().equals("minecraft:wolf")).findFirst().orElseThrow();
        host.run("/kill @e[type=minecraft:wolf]");
        assertEquals("Your dog came back", answer(host, "/returnedpet"));
        Entity back = host.server().m_129783_().entities().stream()
                .filter(e -> e.m_6095_().toString().equals("minecraft:wolf")).findFirst().orElseThrow();
        host.run("/tick 1");
        assertTrue(ReturnedPetsClient.isReturned(back.m_19879_()) && !ReturnedPetsClient.isReturned(wolf.m_19879_()));

        host.run("/theonewhostayed selftest");
        List<String> vanish = host.run("/theonewhostayed vanish");
        assertTrue(vanish.contains("[packet→Dev] MoonEyesFlickerPacket[ticks=60]"), vanish.toString());
        List<String> flicker = host.run("/tick 1");
        assertTrue(flicker.contains("[sound→client] alexhorror:glitch_effect"), flicker.toString());
    }
}
