package com.example.alexhorror.client;

import static com.example.alexhorror.TestConsole.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client reacts to the packets the server sends it: the moon-eyes flicker starts, and a returned pet is drawn with its eyes. */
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
        // The wolf is taken before the kill so its id can be told apart from the one that comes
        // back.
        Entity wolf = host.server().m_129783_().entities().stream()
                .filter(e -> e.m_6095_().toString().equals("minecraft:wolf")).findFirst().orElseThrow();
        host.run("/kill @e[type=minecraft:wolf]");
        assertEquals("Your dog came back", answer(host, "/returnedpet"));
        // The wolf found now is the returned one; the killed one no longer counts.
        Entity back = host.server().m_129783_().entities().stream()
                .filter(e -> e.m_6095_().toString().equals("minecraft:wolf")).findFirst().orElseThrow();
        // One tick lets the client take in the returned-pet state.
        host.run("/tick 1");
        // Only the id of the returned wolf is marked; the killed wolf's id must stay unmarked.
        assertTrue(ReturnedPetsClient.isReturned(back.m_19879_()) && !ReturnedPetsClient.isReturned(wolf.m_19879_()));
        List<String> bound = new ArrayList<>();
        Minecraft minecraft = Minecraft.m_91087_();
        // Every render type the renderer asks for is recorded, and an empty consumer drops the
        // vertices, so only the bound layers are checked.
        minecraft.m_91290_().m_114384_(minecraft.f_91073_.m_6815_(back.m_19879_()), 0, 0, 0, 0, 0, new PoseStack(), type -> {
            bound.add(type.toString());
            return new VertexConsumer() {};
        }, 15728880);
        assertTrue(bound.contains("eyes[alexhorror:textures/entity/returned_pet/wolf_eyes.png]"), bound.toString());

        host.run("/theonewhostayed selftest");
        List<String> vanish = host.run("/theonewhostayed vanish");
        // The packet is logged as the vanish command sends it; its sound shows only after the next
        // tick.
        assertTrue(vanish.contains("[packet→Dev] MoonEyesFlickerPacket[ticks=60]"), vanish.toString());
        List<String> flicker = host.run("/tick 1");
        assertTrue(flicker.contains("[sound→client] alexhorror:glitch_effect"), flicker.toString());
    }
}
