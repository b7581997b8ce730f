// Stand-in for Minecraft's GuiGraphics: draws on the HUD and screens; drawing does nothing.
package net.minecraft.client.gui;

public class GuiGraphics {
    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }
}
