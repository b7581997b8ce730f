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
        return new Style(rgb);
    }
}
