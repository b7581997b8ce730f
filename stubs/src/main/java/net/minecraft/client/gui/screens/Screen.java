// Stand-in for Minecraft's Screen: a full-window menu and its size.
package net.minecraft.client.gui.screens;

public abstract class Screen {
    /** width, height */
    public int f_96543_;
    public int f_96544_;
}
