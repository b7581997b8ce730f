// Stand-in for Minecraft's FormattedCharSequence: a line of styled text ready to draw.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    /** Host side: the characters, as they are drawn. */
    String text();

    /** forward: the text in one style */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return () -> text;
    }
}
