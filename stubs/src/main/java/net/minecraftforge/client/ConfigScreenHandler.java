// Stand-in for Forge's ConfigScreenHandler: the extension point through which a mod gives the mod list its config screen.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    /** The screen a mod's "Config" button opens, made from the client and the screen it opens over. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}
