/*
 * Draws a centered modal panel with a title, an optional picture, wrapped warning and page text,
 * an opt-out checkbox and three buttons: one opens MOD_PAGE, one opens
 * AlexConfigScreen.SUPPORT_PAGE and one closes the screen. layout() derives every position from
 * the current f_96543_ and f_96544_, so m_7856_ places widgets and m_88315_ draws text from the
 * same numbers. Closing through Continue or m_7379_ saves the opt-out via
 * StartupSetupWarningController when the checkbox is ticked, then passes previousScreen back to
 * m_91152_.
 */
package com.example.alexhorror.client;

import java.net.URI;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class StartupSetupWarningScreen extends Screen {
    private static final URI MOD_PAGE = URI.create("https://modpage.example/the-other-alex");
    private static final Component TITLE = Component.m_237113_("Important Setup Required");
    private static final Component WARNING = Component.m_237113_(
            "The Other Alex, made by Sample Author, needs extra setup to be experienced fully. "
                    + "Please read the mod page, or join the Discord server linked there, before playing, "
                    + "especially if you want voice, sound, and optional integration features to work as intended."
    );
    private static final Component PAGE = Component.m_237113_("Mod page: modpage.example/the-other-alex");
    private static final Component DO_NOT_SHOW_AGAIN = Component.m_237113_("Do not show this pop up again");
    private static final ResourceLocation PICTURE = new ResourceLocation("alexhorror", "textures/gui/first_launch_alex.png");
    /**
     * Passed to m_280411_ as both region and texture size, so the whole 256px texture is scaled
     * into the imageSize square.
     */
    private static final int PICTURE_SIZE = 256;
    // Drawn at half of the 256px source size.
    private static final int PICTURE_SHOWN_SIZE = 128;

    private final Screen previousScreen;
    /**
     * Stays null until m_7856_ runs, which is why m_7379_ checks it before reading.
     */
    private Checkbox doNotShowAgain;

    public StartupSetupWarningScreen(Screen previousScreen) {
        super(TITLE);
        this.previousScreen = previousScreen;
    }

    @Override
    protected void m_7856_() {
        // Widget positions are fixed when m_7856_ runs, while rendering recomputes the layout
        // every frame; both agree only because they use the same layout() arithmetic.
        Layout layout = layout();
        doNotShowAgain = new Checkbox(
                layout.textX,
                layout.checkboxY,
                layout.textWidth,
                20,
                DO_NOT_SHOW_AGAIN,
                false
        );
        this.m_142416_(doNotShowAgain);

        // Three equal buttons share textWidth minus one GAP: with textWidth 396, buttonWidth is
        // (396 - 8) / 3 = 129, so the buttons start at 0, 133 and 267, leaving gaps of 4 and 5
        // pixels after rounding.
        int buttonWidth = (layout.textWidth - GAP) / 3;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Mod Page"), button ->
                Util.m_137581_().m_137648_(MOD_PAGE)
        ).m_252987_(layout.textX, layout.buttonY, buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("\u2764 Support on Ko-fi"), button ->
                Util.m_137581_().m_137648_(AlexConfigScreen.SUPPORT_PAGE)
        ).m_252987_(layout.textX + buttonWidth + 4, layout.buttonY, buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Continue"), button -> this.m_7379_())
                .m_252987_(layout.textX + layout.textWidth - buttonWidth, layout.buttonY, buttonWidth, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_280273_(graphics);
        Layout layout = layout();
        // Dims the whole screen, then fills the panel and draws a 2px red strip on its top edge
        // and a 2px dark strip on its bottom edge.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x99000000);
        graphics.m_280509_(layout.panelX, layout.panelY, layout.panelX + layout.panelWidth, layout.panelY + layout.panelHeight, 0xEE120F12);
        graphics.m_280509_(layout.panelX, layout.panelY, layout.panelX + layout.panelWidth, layout.panelY + 2, 0xFFE53935);
        graphics.m_280509_(layout.panelX, layout.panelY + layout.panelHeight - 2, layout.panelX + layout.panelWidth, layout.panelY + layout.panelHeight, 0xFF3B3436);
        graphics.m_280653_(this.f_96547_, TITLE, this.f_96543_ / 2, layout.panelY + PADDING, 0xFFFFE0E0);

        // An imageSize of 0 means layout() dropped the picture for lack of height.
        if (layout.imageSize > 0) {
            int imageX = (this.f_96543_ - layout.imageSize) / 2;
            // A 1px border drawn just outside the picture's square.
            graphics.m_280509_(imageX - 1, layout.imageY - 1, imageX + layout.imageSize + 1, layout.imageY + layout.imageSize + 1, 0xFF3B3436);
            graphics.m_280411_(PICTURE, imageX, layout.imageY, layout.imageSize, layout.imageSize, 0.0F, 0.0F, PICTURE_SIZE, PICTURE_SIZE, PICTURE_SIZE, PICTURE_SIZE);
        }

        drawLines(graphics, layout.warning, layout.textX, layout.warningY, 0xFFE6E0E0);
        drawLines(graphics, layout.page, layout.textX, layout.pageY, 0xFFD8C5FF);
        // Called last so the checkbox and buttons paint over the panel fill.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private Layout layout() {
        // The panel is at most 420px wide and otherwise leaves 10px on each side of the screen.
        int panelWidth = Math.min(420, this.f_96543_ - 20);
        int textWidth = panelWidth - PADDING * 2;
        List<FormattedCharSequence> warning = this.f_96547_.m_92923_(WARNING, textWidth);
        List<FormattedCharSequence> page = this.f_96547_.m_92923_(PAGE, textWidth);
        // Height of everything except the picture. With 4 warning lines and 1 page line: 12 + 11 +
        // 8 + 44 + 8 + 11 + 8 + 20 + 8 + 20 + 12 = 162.
        int textHeight = PADDING + LINE + GAP + warning.size() * LINE + GAP + page.size() * LINE + GAP + 20 + GAP + 20 + PADDING;
        // The picture gets whatever height remains after textHeight and 8px margins above and
        // below, capped at 128 and at textWidth. At screen height 240 that is 240 - 16 - 162 = 62,
        // below 64, so the picture is dropped. At height 360 it is 182, capped to 128.
        int imageSize = Math.min(Math.min(PICTURE_SHOWN_SIZE, textWidth), this.f_96544_ - 8 - textHeight - 8);
        if (imageSize < 64) {
            imageSize = 0;
        }
        int panelHeight = textHeight + (imageSize > 0 ? imageSize + 8 : 0);
        int panelX = (this.f_96543_ - panelWidth) / 2;
        // Clamped at 4 so a panel taller than the screen overflows at the bottom, keeping the
        // title visible.
        int panelY = Math.max(4, (this.f_96544_ - panelHeight) / 2);
        int imageY = panelY + PADDING + LINE + GAP;
        // Text starts 8px below the picture when there is one, otherwise right under the title.
        int warningY = imageY + (imageSize > 0 ? imageSize + 8 : 0);
        int pageY = warningY + warning.size() * LINE + GAP;
        int checkboxY = pageY + page.size() * LINE + GAP;
        int buttonY = checkboxY + 20 + GAP;
        return new Layout(panelX, panelY, panelWidth, panelHeight, panelX + PADDING, textWidth, warning, page, imageY, imageSize, warningY, pageY, checkboxY, buttonY);
    }

    /**
     * Holds one computed layout; the wrapped lines are stored so rendering draws exactly the lines
     * the height was computed from.
     */
    private record Layout(
            int panelX,
            int panelY,
            int panelWidth,
            int panelHeight,
            int textX,
            int textWidth,
            List<FormattedCharSequence> warning,
            List<FormattedCharSequence> page,
            int imageY,
            int imageSize,
            int warningY,
            int pageY,
            int checkboxY,
            int buttonY
    ) {
    }

    @Override
    public void m_7379_() {
        // Saves the opt-out only when the checkbox exists and is ticked; otherwise the popup shows
        // again next launch.
        if (doNotShowAgain != null && doNotShowAgain.m_93840_()) {
            StartupSetupWarningController.disableFutureWarnings();
        }
        this.f_96541_.m_91152_(previousScreen);
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    private void drawLines(GuiGraphics graphics, List<FormattedCharSequence> lines, int x, int y, int color) {
        for (int i = 0; i < lines.size(); i++) {
            // Each wrapped line sits LINE pixels below the previous one, matching the LINE per
            // line counted in layout().
            graphics.m_280649_(this.f_96547_, lines.get(i), x, y + i * LINE, color, false);
        }
    }

    /**
     * Shared spacing constants: layout() sums them into heights, and drawLines uses LINE as its
     * line step.
     */
    private static final int PADDING = 12;
    private static final int LINE = 11;
    private static final int GAP = 8;
}
