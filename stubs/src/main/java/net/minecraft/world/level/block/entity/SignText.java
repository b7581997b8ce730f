// Stand-in for Minecraft's SignText: the four lines of one side of a sign.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] { Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_() });
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /** getMessage */
    public Component m_276945_(int index, boolean filtered) {
        return messages[index];
    }

    /** setMessage: a copy with line {@code index} set */
    public SignText m_276948_(int index, Component message, Component filteredMessage) {
        Component[] changed = Arrays.copyOf(messages, messages.length);
        changed[index] = message;
        return new SignText(changed);
    }
}
