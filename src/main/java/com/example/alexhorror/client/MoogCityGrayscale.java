/*
 * Turns the built-in desaturate post effect on for a given number of client ticks, then turns it
 * off. start sets the counter and loads the effect at once. Each client tick end counts down and
 * removes the effect on the tick the counter reaches zero.
 */
package com.example.alexhorror.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Moog City's grayscale rewind: the game's desaturate post effect, on for a number of ticks, then off. */
@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MoogCityGrayscale {
    private static final ResourceLocation DESATURATE = new ResourceLocation("minecraft", "shaders/post/desaturate.json");
    /**
     * Calling start again restarts the count from the new duration and reloads the effect.
     */
    private static int remainingTicks;

    private MoogCityGrayscale() {
    }

    public static void start(int durationTicks) {
        remainingTicks = durationTicks;
        Minecraft.m_91087_().f_91063_.m_109128_(DESATURATE);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The > 0 guard stops an idle counter from going negative. With start(3), the effect is
        // removed at the third tick end.
        if (event.phase == TickEvent.Phase.END && remainingTicks > 0 && --remainingTicks == 0) {
            Minecraft.m_91087_().f_91063_.m_109086_();
        }
    }
}
