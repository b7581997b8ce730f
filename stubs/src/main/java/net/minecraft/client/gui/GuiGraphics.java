// Stand-in for Minecraft's GuiGraphics: draws on the HUD and screens; drawing does nothing, and text drawn is printed as [text] ….
package net.minecraft.client.gui;

public class GuiGraphics {
    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** drawCenteredString(Font, Component, x, y, color) */
    public void m_280653_(Font font, net.minecraft.network.chat.Component text, int x, int y, int color) {
        text(text.getString());
    }

    /** drawCenteredString(Font, FormattedCharSequence, x, y, color) */
    public void m_280364_(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color) {
        text(text.text());
    }

    /** drawString(Font, String, x, y, color): the x after the text */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        text(text);
        return x + font.m_92895_(text);
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, dropShadow) */
    public int m_280649_(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return m_280488_(font, text.text(), x, y, color);
    }

    /** drawString(Font, Component, x, y, color, dropShadow) */
    public int m_280614_(Font font, net.minecraft.network.chat.Component text, int x, int y, int color, boolean dropShadow) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(net.minecraft.resources.ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    private final com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();

    /** pose */
    public com.mojang.blaze3d.vertex.PoseStack m_280168_() {
        return pose;
    }

    private static void text(String text) {
        if (!text.isBlank()) {
            System.out.println("[text] " + text);
        }
    }
}
