/*
 * Writes up to four lines of styled text onto a sign block entity and then asks the level to sync
 * the block. The builders turn plain strings into Components, optionally coloring a whole line,
 * two pieces of one line, or the first occurrence of a token. Every line-building path ends in
 * setLines, which fills all four slots, and the Sync variants then call sync.
 */
package com.example.alexhorror.sign;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

public final class SignTextWriter {
    private SignTextWriter() {
    }

    /**
     * Always writes exactly four lines: entries past the fourth are ignored, and a missing or null
     * entry becomes Component.m_237119_(). Each line is passed twice to m_276948_, then the text
     * is stored back and m_6596_ is called.
     */
    static void setLines(SignBlockEntity sign, Component... lines) {
        SignText text = sign.m_277157_(true);
        for (int i = 0; i < 4; i++) {
            Component line = (i < lines.length && lines[i] != null) ? lines[i] : Component.m_237119_();
            text = text.m_276948_(i, line, line);
        }
        sign.m_276956_(text, true);
        sign.m_6596_();
    }

    static void setPlainLines(SignBlockEntity sign, List<String> lines) {
        Component[] components = new Component[4];
        for (int i = 0; i < 4; i++) {
            components[i] = i < lines.size() ? Component.m_237113_(lines.get(i)) : Component.m_237119_();
        }
        setLines(sign, components);
    }

    /**
     * The lines are written first, then the glow is applied to the sign text read back from the
     * block entity at pos, and sync runs last, after both edits.
     */
    static void setPlainLinesWithGlowAndSync(ServerLevel level, BlockPos pos, BlockState state, SignBlockEntity sign, List<String> lines) {
        setPlainLines(sign, lines);
        enableGlowingText(level, pos);
        sync(level, pos, state);
    }

    static void setLinesWithColoredTokenAndSync(
        ServerLevel level,
        BlockPos pos,
        BlockState state,
        SignBlockEntity sign,
        List<String> lines,
        String token,
        int tokenColor
    ) {
        Component[] components = new Component[4];
        for (int i = 0; i < 4; i++) {
            components[i] = (i < lines.size()) ? lineWithColoredToken(lines.get(i), token, tokenColor) : Component.m_237119_();
        }
        setLinesAndSync(level, pos, state, sign, components);
    }

    /**
     * Only the first occurrence is colored, because the split is limited to two parts, and the
     * token is quoted so regex characters in it match literally. For line "run now run" and token
     * "run" the result is an empty piece, a colored "run", then " now run" uncolored.
     */
    private static Component lineWithColoredToken(String line, String token, int tokenColor) {
        if (!line.contains(token)) {
            return Component.m_237113_(line);
        }
        String[] parts = line.split(Pattern.quote(token), 2);
        Component beforeToken = Component.m_237113_(parts[0]);
        Component coloredToken = Component.m_237113_(token).m_130938_(style -> style.m_178520_(tokenColor));
        Component afterToken = parts.length > 1 ? Component.m_237113_(parts[1]) : Component.m_237119_();
        return Component.m_237119_().m_7220_(beforeToken).m_7220_(coloredToken).m_7220_(afterToken);
    }

    static void setColoredSingleLineAndSync(ServerLevel level, BlockPos pos, BlockState state, SignBlockEntity sign, String line, int color) {
        Component component = Component.m_237113_(line).m_130938_(style -> style.m_178520_(color));
        setLinesAndSync(level, pos, state, sign, component);
    }

    /**
     * Both pieces go into the first sign line as one appended Component, and setLines fills the
     * other three lines.
     */
    static void setTwoColorLineAndSync(ServerLevel level, BlockPos pos, BlockState state, SignBlockEntity sign, String firstText, int firstColor, String secondText, int secondColor) {
        Component first = Component.m_237113_(firstText).m_130938_(style -> style.m_178520_(firstColor));
        Component second = Component.m_237113_(secondText).m_130938_(style -> style.m_178520_(secondColor));
        setLinesAndSync(level, pos, state, sign, Component.m_237119_().m_7220_(first).m_7220_(second));
    }

    public static void setLinesAndSync(ServerLevel level, BlockPos pos, BlockState state, SignBlockEntity sign, Component... lines) {
        setLines(sign, lines);
        sync(level, pos, state);
    }

    /**
     * Hands the unchanged state in as both old and new value with flag 3; callers run it after
     * editing the sign's text.
     */
    static void sync(ServerLevel level, BlockPos pos, BlockState state) {
        level.m_7260_(pos, state, state, 3);
    }

    /**
     * Does nothing unless the block entity at pos is a sign; otherwise it reads that sign's text
     * with m_277157_(true), applies m_276958_(true) and stores the result back.
     */
    static void enableGlowingText(ServerLevel level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof SignBlockEntity sign) {
            sign.m_276956_(sign.m_277157_(true).m_276958_(true), true);
        }
    }
}
