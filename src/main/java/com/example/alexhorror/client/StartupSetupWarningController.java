/*
 * Shows the setup warning screen at most once per launch on top of the title screen, unless a
 * preference file in the config folder under f_91069_ opts out. At the end of each client tick,
 * onClientTick checks the once-per-launch flag, then whether f_91080_ is a TitleScreen, then reads
 * the file. On a show, it sets the flag before passing a StartupSetupWarningScreen to m_91152_,
 * with the title screen as the one to return to. disableFutureWarnings, called from that screen,
 * writes a marker built from POPUP_VERSION and m_91094_().m_92545_().
 */
package com.example.alexhorror.client;

import com.example.alexhorror.AlexHorrorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StartupSetupWarningController {
    private static final String POPUP_VERSION = "1.3.2";
    private static final String DISABLED_PREFIX = "doNotShowAgain-" + POPUP_VERSION + "=";
    private static final String WARNING_STATE_FILE = "alexhorror-startup-warning.properties";

    /**
     * Set before the screen opens and never reset, so returning to the title screen later in the
     * same launch does not show the popup again.
     */
    private static boolean shownThisLaunch;

    private StartupSetupWarningController() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || shownThisLaunch) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91080_ instanceof TitleScreen) || !shouldShowWarning(minecraft)) {
            return;
        }

        shownThisLaunch = true;
        minecraft.m_91152_(new StartupSetupWarningScreen(minecraft.f_91080_));
    }

    public static void disableFutureWarnings() {
        Minecraft minecraft = Minecraft.m_91087_();
        Path stateFile = warningStateFile(minecraft);
        try {
            Files.createDirectories(stateFile.getParent());
            // writeString replaces the whole file, so only the latest marker is kept.
            Files.writeString(stateFile, disabledMarker(minecraft) + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("Failed to persist Alex startup warning preference", e);
        }
    }

    private static boolean shouldShowWarning(Minecraft minecraft) {
        Path stateFile = warningStateFile(minecraft);
        try {
            // Shows when the file is missing or lacks this exact marker, so a marker written for
            // another POPUP_VERSION or another m_92545_ value no longer suppresses the popup.
            return !Files.exists(stateFile) || !Files.readString(stateFile, StandardCharsets.UTF_8).contains(disabledMarker(minecraft));
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("Failed to read Alex startup warning preference", e);
            // An unreadable file counts as not opted out, so an I/O failure errs toward showing
            // the warning.
            return true;
        }
    }

    private static String disabledMarker(Minecraft minecraft) {
        return DISABLED_PREFIX + minecraft.m_91094_().m_92545_();
    }

    private static Path warningStateFile(Minecraft minecraft) {
        return minecraft.f_91069_.toPath().resolve("config").resolve(WARNING_STATE_FILE);
    }
}
