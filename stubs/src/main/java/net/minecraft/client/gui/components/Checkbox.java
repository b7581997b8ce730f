// Stand-in for Minecraft's Checkbox: a labelled box that a click ticks or clears.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractButton {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(x, y, width, height, message);
        this.selected = selected;
    }

    @Override
    public void m_5691_() {
        selected = !selected;
    }

    /** selected */
    public boolean m_93840_() {
        return selected;
    }
}
