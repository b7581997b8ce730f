/*
 * Modal update prompt that draws a framed panel over the previous screen from the fields of a
 * HerobreeUpdateChecker.UpdateInfo. m_7856_ places three buttons along the panel's bottom band;
 * m_88315_ draws the previous screen, then a raised layer with a dimming fill, the panel
 * rectangles and texts, and finally the buttons. Install opens installUri, Skip passes
 * latestVersion to HerobreeUpdateChecker.skipVersion, and Later does neither; all three then close
 * through m_7379_, which brings back previousScreen. Panel size is recomputed from the window size
 * in both methods, so buttons and frame line up after a resize.
 */
package com.example.alexhorror.client;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Prompt shown when a newer release is available. Install opens the update's install
 * link, Skip ignores this version, Later just closes the prompt.
 */
public final class HerobreeUpdateScreen extends Screen {
    private static final Component INSTALL = Component.m_237113_("Install");
    private static final Component SKIP = Component.m_237113_("Skip");
    private static final Component LATER = Component.m_237113_("Later");
    private static final Component EYEBROW = Component.m_237113_("THE OTHER ALEX  -  BY QUILLWRIGHT");

    private final Screen previousScreen;
    private final HerobreeUpdateChecker.UpdateInfo update;

    public HerobreeUpdateScreen(Screen previousScreen, HerobreeUpdateChecker.UpdateInfo update) {
        super(Component.m_237113_(update.title()));
        this.previousScreen = previousScreen;
        this.update = update;
    }

    @Override
    protected void m_7856_() {
        int width = this.panelWidth();
        int height = this.panelHeight();
        int left = (this.f_96543_ - width) / 2;
        int top = (this.f_96544_ - height) / 2;
        int buttonY = top + height - 36;
        // A 390-wide panel gives (390-48)/3 = 114, capped to 96; a 300-wide window gives a 268
        // panel and 73-pixel buttons, so three buttons and four 12-pixel gaps fit.
        int buttonWidth = Math.min(96, (width - 48) / 3);
        this.m_142416_(Button.m_253074_(INSTALL, button -> {
                    Util.m_137581_().m_137648_(this.update.installUri());
                    this.m_7379_();
                })
                .m_252987_(left + 12, buttonY, buttonWidth, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(SKIP, button -> {
                    HerobreeUpdateChecker.skipVersion(this.f_96541_, this.update.latestVersion());
                    this.m_7379_();
                })
                .m_252987_(left + 12 + buttonWidth + 12, buttonY, buttonWidth, 20)
                .m_253136_());
        // Right-aligned 12 pixels from the panel's right edge, whatever the other two take up.
        this.m_142416_(Button.m_253074_(LATER, button -> this.m_7379_())
                .m_252987_(left + width - buttonWidth - 12, buttonY, buttonWidth, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The previous screen is drawn with mouse -1,-1, outside the window, so none of its
        // widgets show as hovered; a null previous screen gets the plain background instead.
        if (this.previousScreen != null) {
            this.previousScreen.m_88315_(graphics, -1, -1, partialTick);
        } else {
            this.m_280273_(graphics);
        }
        // m_85836_ and the matching m_85849_ at the end bracket a z translation of 400, so the
        // panel and the buttons drawn by super sit above the previous screen's drawing.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0f, 0.0f, 400.0f);

        int width = this.panelWidth();
        int height = this.panelHeight();
        int left = (this.f_96543_ - width) / 2;
        int top = (this.f_96544_ - height) / 2;
        int contentLeft = left + 18;
        int contentWidth = width - 36;

        // Fills are layered back to front: full-screen dim, a 7-pixel offset shadow, a 2-pixel
        // dark border, three inset body layers, the 28-pixel header band, a red 4-pixel left
        // stripe, two separator lines and the footer band that the buttons (at height-36) sit in.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB8000000);
        graphics.m_280509_(left + 7, top + 7, left + width + 7, top + height + 7, 0x99000000);
        graphics.m_280509_(left - 2, top - 2, left + width + 2, top + height + 2, 0xFF050405);
        graphics.m_280509_(left, top, left + width, top + height, 0xFF151114);
        graphics.m_280509_(left + 2, top + 2, left + width - 2, top + height - 2, 0xFF21191D);
        graphics.m_280509_(left + 4, top + 4, left + width - 4, top + height - 4, 0xFF100D10);
        graphics.m_280509_(left, top, left + width, top + 28, 0xFF2A1114);
        graphics.m_280509_(left, top, left + 4, top + height, 0xFFE53935);
        graphics.m_280509_(left + 4, top + 28, left + width - 4, top + 29, 0xFF5A2428);
        graphics.m_280509_(left + 4, top + height - 48, left + width - 4, top + height - 47, 0xFF3A3033);
        graphics.m_280509_(left + 4, top + height - 47, left + width - 4, top + height - 4, 0xFF171316);
        graphics.m_280614_(this.f_96547_, EYEBROW, contentLeft, top + 10, 0xFFFF6A6A, false);
        // Texts use fixed offsets: the message has 44 pixels, three 12-pixel lines, before the
        // version line at top+106, and the changelog starts at top+128.
        graphics.m_280614_(this.f_96547_, this.f_96539_, contentLeft, top + 40, 0xFFFFE0E0, false);

        this.drawWrapped(graphics, Component.m_237113_(this.update.message()), contentLeft, top + 62, contentWidth, 0xFFE6E0E0);
        this.drawWrapped(graphics, Component.m_237113_(
                "Installed: " + this.update.currentVersion() + "  Latest: " + this.update.latestVersion()),
                contentLeft, top + 106, contentWidth, 0xFFD8C5FF);
        // A blank changelog draws nothing, leaving the area under the version line empty.
        if (!this.update.changelog().isBlank()) {
            this.drawWrapped(graphics, Component.m_237113_(this.update.changelog()),
                    contentLeft, top + 128, contentWidth, 0xFFCFC7C7);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.previousScreen);
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * At most 390 wide, otherwise a 16-pixel margin each side: a 300-wide window gives 268.
     */
    private int panelWidth() {
        return Math.min(390, this.f_96543_ - 32);
    }

    private int panelHeight() {
        return Math.min(214, this.f_96544_ - 32);
    }

    private void drawWrapped(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, width);
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280649_(this.f_96547_, lines.get(i), x, y + i * 12, color, false);
        }
    }
}
