package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.alexhorror.entity.FakePlayerEntity;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The copy's white eyes, drawn on the pixels that /theonewhostayed eyes names. */
class WhiteEyesTest {
    @TempDir
    Path run;
    private Launcher host;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Runs the command and a frame, then draws the copy as the frame does: the white pixels of the eye texture it binds. */
    private Set<String> eyesAfter(String command) {
        host.run(command);
        List<String> frame = host.run("/tick 1");
        // A failed render fails the test here instead of showing up later as a wrong pixel set.
        assertTrue(frame.stream().noneMatch(line -> line.startsWith("[render] FAILED")), frame.toString());
        Minecraft minecraft = Minecraft.m_91087_();
        // The first copy in the client level is taken, so the test expects only one.
        Entity copy = minecraft.f_91073_.entities().stream().filter(FakePlayerEntity.class::isInstance).findFirst().orElseThrow();
        List<RenderType> bound = new ArrayList<>();
        // The layers the renderer binds are recorded; the empty consumer drops all vertices.
        minecraft.m_91290_().m_114384_(copy, 0, 0, 0, 0, 0, new PoseStack(), type -> {
            bound.add(type);
            return new VertexConsumer() {};
        }, 15728880);
        // The eye layer is recognised only by its name starting with "eyes[".
        RenderType eyes = bound.stream().filter(type -> type.toString().startsWith("eyes[")).findFirst().orElseThrow();
        NativeImage image = minecraft.m_91097_().m_174786_(eyes.texture(), null).m_117991_();
        Set<String> white = new HashSet<>();
        // Only the top-left 64 by 64 pixels are scanned, and only fully opaque white counts;
        // pixels go in as "x,y".
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) if (image.m_84985_(x, y) == 0xFFFFFFFF) white.add(x + "," + y);
        return white;
    }

    @Test
    void theCopysEyesFollowTheEyesCommand() {
        host = Launcher.start(run, true);
        host.run("/theonewhostayed selftest");
        // "alex" marks two pixels per eye in row 12 (x 9-10 and 13-14); "2x2" adds the same pixels
        // in row 13.
        assertEquals(Set.of("9,12", "10,12", "13,12", "14,12"), eyesAfter("/theonewhostayed eyes alex"));
        assertEquals(Set.of("9,12", "10,12", "9,13", "10,13", "13,12", "14,12", "13,13", "14,13"), eyesAfter("/theonewhostayed eyes 2x2"));
        // Traced from the copied skin (the test's slim/ari.png): a dark iris pair, each one pixel wide and two high.
        assertEquals(Set.of("10,13", "10,14", "13,13", "13,14"), eyesAfter("/theonewhostayed eyes auto"));
    }
}
