// Stand-in for Minecraft's Font: measures and wraps text; every character is 6 pixels wide (the usual glyph and its gap).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;

    /** width */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits */
    public String m_92834_(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /** split: the text's lines, broken at line breaks and between words to fit the width (a longer word is cut) */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.m_13714_(line.toString(), Style.f_131099_));
                    line.setLength(0);
                }
                while (word.length() > perLine) {
                    lines.add(FormattedCharSequence.m_13714_(word.substring(0, perLine), Style.f_131099_));
                    word = word.substring(perLine);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            lines.add(FormattedCharSequence.m_13714_(line.toString(), Style.f_131099_));
        }
        return lines;
    }
}
