// Stand-in for Minecraft's Style: the colour of a piece of chat text.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null);

    @Nullable
    private final Integer color;

    private Style(@Nullable Integer color) {
        this.color = color;
    }

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) {
        // This drops underline, click and hover events; Minecraft's withColor keeps every other
        // part of the style.
        return new Style(rgb);
    }

    private boolean underlined;
    @Nullable
    private ClickEvent clickEvent;
    @Nullable
    private HoverEvent hoverEvent;

    /** withColor(ChatFormatting) */
    public Style m_131140_(net.minecraft.ChatFormatting formatting) {
        return formatting.m_126665_() == null ? this : with(formatting.m_126665_());
    }

    /** withUnderlined */
    public Style m_131162_(Boolean underlined) {
        Style style = with(color);
        style.underlined = underlined;
        return style;
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent clickEvent) {
        Style style = with(color);
        style.clickEvent = clickEvent;
        return style;
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent hoverEvent) {
        Style style = with(color);
        style.hoverEvent = hoverEvent;
        return style;
    }

    private Style with(@Nullable Integer color) {
        Style style = new Style(color);
        style.underlined = underlined;
        style.clickEvent = clickEvent;
        style.hoverEvent = hoverEvent;
        return style;
    }
}
