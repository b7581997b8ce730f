// Stand-in for Minecraft's EditBox: a one-line text field (at most 32 characters unless set otherwise).
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, firstChar) -> FormattedCharSequence.m_13714_(text, Style.f_131099_);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength: a longer value is cut */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(value);
    }

    /** setHint: shown while the box is empty */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setValue: cut to the maximum length */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setFormatter: how the value is drawn */
    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    /** insertText: typed text goes in at the cursor, which stays at the end here, as far as the maximum length allows */
    public void m_94164_(String text) {
        m_94144_(value + text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length()))));
    }
}
