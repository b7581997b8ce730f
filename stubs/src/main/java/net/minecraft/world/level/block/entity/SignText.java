// Stand-in for Minecraft's SignText: the four lines of one side of a sign, and whether they glow.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;
    private final boolean glowing;

    public SignText() {
        // This stub ignores filtered lines; Minecraft keeps and returns them separately.
        this(new Component[] { Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_() }, false);
    }

    private SignText(Component[] messages, boolean glowing) {
        this.messages = messages;
        this.glowing = glowing;
    }

    /** getMessage */
    public Component m_276945_(int index, boolean filtered) {
        return messages[index];
    }

    /** setMessage: a copy with line {@code index} set */
    public SignText m_276948_(int index, Component message, Component filteredMessage) {
        Component[] changed = Arrays.copyOf(messages, messages.length);
        changed[index] = message;
        return new SignText(changed, glowing);
    }

    /** hasGlowingText */
    public boolean m_276885_() {
        return glowing;
    }

    /** setHasGlowingText: a copy that glows or not */
    public SignText m_276958_(boolean glowing) {
        return new SignText(messages, glowing);
    }
}
