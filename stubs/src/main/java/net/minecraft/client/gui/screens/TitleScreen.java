// Stand-in for Minecraft's TitleScreen: the game's first screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Title Screen"));
    }

    /** shouldCloseOnEsc: Escape does not leave the title screen */
    @Override
    public boolean m_6913_() {
        return false;
    }
}
