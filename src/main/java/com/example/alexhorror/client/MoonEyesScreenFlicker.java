/*
 * Client-only static state that darkens the HUD, or any open screen, with short random black
 * flashes. start arms a countdown of at most 60 ticks; each END client tick lowers it and, when
 * the hold counter runs out, picks a new alpha and a new hold of 1 to 4 ticks. The first change is
 * always dark, and the glitch sound plays once, on the first dark frame. Both render handlers draw
 * the same fill from currentAlpha, and logging out clears the state.
 */
package com.example.alexhorror.client;

import com.example.alexhorror.registry.ModSounds;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MoonEyesScreenFlicker {
    private static int remainingTicks;
    private static int currentAlpha;
    private static int nextChangeTick;
    private static boolean firstFlashPending;
    private static boolean glitchSoundPlayed;

    private MoonEyesScreenFlicker() {
    }

    public static void start(int durationTicks) {
        // Clamped to 0..60: start(100) runs 60 ticks, and start(-5) leaves everything off, with no
        // flash pending.
        remainingTicks = Math.max(0, Math.min(60, durationTicks));
        currentAlpha = 0;
        nextChangeTick = 0;
        firstFlashPending = remainingTicks > 0;
        glitchSoundPlayed = false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || remainingTicks <= 0) {
            return;
        }
        // Pre-decrement: start(60) leaves 59 ticks of flicker, and the tick that reaches 0 clears
        // the fill.
        if (--remainingTicks <= 0) {
            stop();
            return;
        }
        // Post-decrement: a hold of 0 changes on this tick, dropping to -1 until the line below
        // resets it.
        if (nextChangeTick-- > 0) {
            return;
        }

        boolean blackFrame = firstFlashPending || ThreadLocalRandom.current().nextInt(4) == 0;
        firstFlashPending = false;
        // Dark frames use an alpha from 90 to 180 of 255; any other frame is fully clear.
        currentAlpha = blackFrame ? ThreadLocalRandom.current().nextInt(90, 181) : 0;
        nextChangeTick = ThreadLocalRandom.current().nextInt(1, 5);
        if (currentAlpha > 0 && !glitchSoundPlayed) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(ModSounds.GLITCH_EFFECT.get(), 1.0f, 1.0f));
            glitchSoundPlayed = true;
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        stop();
    }

    private static void stop() {
        remainingTicks = 0;
        currentAlpha = 0;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // The HUD pass draws only when no screen is open, because onRenderScreen covers open
        // screens and the fill would otherwise stack twice.
        if (Minecraft.m_91087_().f_91080_ == null) {
            render(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
        }
    }

    @SubscribeEvent
    public static void onRenderScreen(ScreenEvent.Render.Post event) {
        render(event.getGuiGraphics(), event.getScreen().f_96543_, event.getScreen().f_96544_);
    }

    private static void render(GuiGraphics graphics, int width, int height) {
        if (remainingTicks > 0 && currentAlpha > 0) {
            // Shifting alpha into the top byte gives black with that opacity: 128 becomes
            // 0x80000000.
            graphics.m_280509_(0, 0, width, height, currentAlpha << 24);
        }
    }
}
