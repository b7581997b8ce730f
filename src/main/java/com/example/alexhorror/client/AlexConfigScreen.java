/*
 * Shows a screen where the player enters two optional API keys, for Groq and AssemblyAI, saves
 * them through DiscLootConfig and checks each one with an HTTP request. m_7856_ works out the
 * layout and stores row positions in fields that m_88315_ later reads to draw labels, status lines
 * and eye icons. Save and Test cleans both keys, writes them back into the boxes and saves them.
 * It then runs one asynchronous GET per key, whose outcome replaces that key's Status field. Each
 * eye button flips a flag that both the box's text formatter and drawEye read, so masking changes
 * without rebuilding any widget.
 */
package com.example.alexhorror.client;

import com.example.alexhorror.config.DiscLootConfig;
import com.example.alexhorror.config.ServiceUrls;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.fml.loading.FMLPaths;

public class AlexConfigScreen extends Screen {

    private static final URI GROQ_CHECK =
            URI.create("https://api.groq.com/openai/v1/models");
    private static final URI ASSEMBLY_CHECK =
            URI.create("https://api.assemblyai.com/v2/transcript?limit=1");

    /**
     * One client is shared by every check and caps connection setup at 8 seconds. Each request
     * adds its own 10-second overall timeout.
     */
    private static final HttpClient HTTP =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

    private static final int WIDTH = 300;
    private static final int GREEN = 0xFF55FF55;
    private static final int RED = 0xFFFF5555;
    private static final int YELLOW = 0xFFFFDD55;
    private static final int GRAY = 0xFFA0A0A0;
    private static final int LINE = 11;
    private static final int EYE_SIZE = 18;

    private static final String INTRO = "Optional. Groq lets Alex write her own signs. AssemblyAI lets her "
            + "understand your voice. Without keys, she still uses her pre-written lines.";

    private static final String FOOTER =
            "Playing on a server? The server owner sets the keys in the server's config instead.";

    /** Where to send players who want to support the developer. */
    static final URI SUPPORT_PAGE = URI.create("https://support.example/wrenfield");
    static final Component SUPPORT_LABEL = Component.m_237113_("❤ Support the mod on Ko-fi");

    /**
     * Pairs a status message with the colour it is drawn in. The empty gray default draws nothing
     * visible until a test runs.
     */
    private record Status(String text, int color) {}

    private final Screen previousScreen;
    private final Path configPath;

    private EditBox groqBox;
    private EditBox assemblyBox;
    private Button groqEye;
    private Button assemblyEye;
    /**
     * Read lazily by the box formatter and by drawEye, so flipping one of these takes effect the
     * next time either draws.
     */
    private boolean groqShown;
    private boolean assemblyShown;

    /**
     * Replaced by the test callbacks and read on each m_88315_ call.
     */
    private Status groqStatus = new Status("", GRAY);
    private Status assemblyStatus = new Status("", GRAY);

    /**
     * These layout values are set in m_7856_ and reused by m_88315_ and fit, so m_7856_ must run
     * before either of them.
     */
    private int left;
    private int boxWidth;
    private int top;
    private int groqLabelY;
    private int assemblyLabelY;
    private int footerY;

    public AlexConfigScreen(Screen previousScreen) {
        super(Component.m_237113_("The Other Alex (by Wrenfield): AI Setup"));
        this.previousScreen = previousScreen;
        this.configPath = FMLPaths.CONFIGDIR.get()
                .resolve("Herobree (The other Alex)-common.toml")
                .normalize();
    }

    @Override
    protected void m_7856_() {
        // With the 300 cap, the boxes keep a 20-pixel margin on each side. For example, 200 gives
        // 160.
        boxWidth = Math.min(WIDTH, this.f_96543_ - 40);
        left = (this.f_96543_ - boxWidth) / 2;

        int introHeight = this.f_96547_.m_92923_(Component.m_237113_(INTRO), boxWidth).size() * LINE;
        int footerHeight = this.f_96547_.m_92923_(Component.m_237113_(FOOTER), boxWidth).size() * LINE;
        // The sum mirrors the vertical stacking below. With a two-line intro (22) and a one-line
        // footer (11), it gives 45 + 96 + 67 = 208.
        int totalHeight = LINE + 4 + introHeight + 8
                + (LINE + 20 + LINE + 6) * 2
                + 4 + 20 + 6 + footerHeight + 6 + 20;
        // This centres that block, but never starts above 8. For example, 240 gives (240 - 208) /
        // 2 = 16.
        top = Math.max(8, (this.f_96544_ - totalHeight) / 2);

        groqLabelY = top + LINE + 4 + introHeight + 8;
        // Passing the old box carries its text across a re-run of this method, so typed but
        // unsaved keys survive.
        groqBox = keyBox(groqLabelY + LINE, "Groq key", groqBox, DiscLootConfig.groqApiKeyOverride(), () -> groqShown);
        groqEye = eyeButton(groqLabelY + LINE, () -> groqShown = !groqShown);

        // Each key section is a label line, a 20-high box, a status line and a 6-pixel gap.
        assemblyLabelY = groqLabelY + LINE + 20 + LINE + 6;
        assemblyBox = keyBox(assemblyLabelY + LINE, "AssemblyAI key", assemblyBox,
                DiscLootConfig.assemblyAiApiKeyOverride(), () -> assemblyShown);
        assemblyEye = eyeButton(assemblyLabelY + LINE, () -> assemblyShown = !assemblyShown);

        int buttonY = assemblyLabelY + LINE + 20 + LINE + 6 + 4;
        // Three equal buttons with two 4-pixel gaps. A width of 300 gives 97 each, filling 299
        // pixels.
        int third = (boxWidth - 8) / 3;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save and Test"), button -> saveAndTest())
                .m_252987_(left, buttonY, third, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Config File"), button -> openConfig())
                .m_252987_(left + third + 4, buttonY, third, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> closeScreen())
                .m_252987_(left + 2 * (third + 4), buttonY, third, 20).m_253136_());

        footerY = buttonY + 20 + 6;
        this.m_142416_(Button.m_253074_(SUPPORT_LABEL, button ->
                        Util.m_137581_().m_137648_(SUPPORT_PAGE))
                .m_252987_(left, footerY + footerHeight + 6, boxWidth, 20).m_253136_());
    }

    private EditBox keyBox(int y, String label, EditBox previous, String saved, BooleanSupplier shown) {
        EditBox box = new EditBox(this.f_96547_, left, y, boxWidth - EYE_SIZE - 2, EYE_SIZE, Component.m_237113_(label));
        box.m_94199_(256);
        box.m_257771_(Component.m_237113_("Paste your key here").m_130940_(ChatFormatting.DARK_GRAY));
        // Text from an earlier box wins, then the saved override. A null override becomes empty.
        box.m_94144_(previous != null ? previous.m_94155_() : (saved == null ? "" : saved));
        // While hidden, each character is replaced by '*', so the length stays visible but the key
        // does not.
        box.m_94149_((text, firstChar) ->
                FormattedCharSequence.m_13714_(shown.getAsBoolean() ? text : "*".repeat(text.length()), Style.f_131099_));
        this.m_142416_(box);
        return box;
    }

    private Button eyeButton(int y, Runnable toggle) {
        // The label is empty because drawEye paints the icon over the button afterwards.
        return this.m_142416_(
                Button.m_253074_(Component.m_237119_(), button -> toggle.run())
                        .m_252987_(left + boxWidth - EYE_SIZE, y, EYE_SIZE, EYE_SIZE)
                        .m_257505_(Tooltip.m_257550_(Component.m_237113_("Show or hide the key")))
                        .m_253136_()
        );
    }

    /** Draws a muted line-art eye (or one with a slash) over a plain button. */
    private static void drawEye(GuiGraphics g, Button button, boolean shown) {
        // The offsets place a 12-by-7 icon inside the 18-pixel button.
        int x = button.m_252754_() + 3;
        int y = button.m_252907_() + 5;
        int c = 0xFFE0E0E0;
        // The first eight rectangles trace the eye outline, and the last two form a cross-shaped
        // pupil.
        g.m_280509_(x + 3, y, x + 9, y + 1, c);
        g.m_280509_(x + 1, y + 1, x + 3, y + 2, c);
        g.m_280509_(x + 9, y + 1, x + 11, y + 2, c);
        g.m_280509_(x, y + 2, x + 1, y + 5, c);
        g.m_280509_(x + 11, y + 2, x + 12, y + 5, c);
        g.m_280509_(x + 1, y + 5, x + 3, y + 6, c);
        g.m_280509_(x + 9, y + 5, x + 11, y + 6, c);
        g.m_280509_(x + 3, y + 6, x + 9, y + 7, c);
        g.m_280509_(x + 5, y + 2, x + 7, y + 5, c);
        g.m_280509_(x + 4, y + 3, x + 8, y + 4, c);
        if (shown) {
            // i * 9 / 10 uses integer division, giving row offsets 0, 0, 1, 2, ... 8. This makes a
            // slash falling 9 rows over 10 columns.
            for (int i = 0; i < 10; i++) {
                g.m_280509_(x + 1 + i, y - 1 + i * 9 / 10, x + 2 + i, y + i * 9 / 10, RED);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top, 0xFFFFFF);

        drawCenteredWrapped(graphics, INTRO, top + LINE + 4, GRAY);
        graphics.m_280488_(this.f_96547_, fit("Groq key - free at groq.com"), left, groqLabelY, 0xFFFFFF);
        // The status sits 2 pixels below the 20-high box, in the line reserved for it in the
        // layout.
        graphics.m_280488_(this.f_96547_, fit(groqStatus.text()), left, groqLabelY + LINE + 22, groqStatus.color());
        graphics.m_280488_(this.f_96547_, fit("AssemblyAI key - free at assemblyai.com"), left, assemblyLabelY, 0xFFFFFF);
        graphics.m_280488_(this.f_96547_, fit(assemblyStatus.text()), left, assemblyLabelY + LINE + 22, assemblyStatus.color());
        drawCenteredWrapped(graphics, FOOTER, footerY, GRAY);

        // This runs after the text so it is drawn over it, and before drawEye so the icons land on
        // top of the buttons.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawEye(graphics, groqEye, groqShown);
        drawEye(graphics, assemblyEye, assemblyShown);
    }

    private void drawCenteredWrapped(GuiGraphics graphics, String text, int y, int color) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text), boxWidth);
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280364_(this.f_96547_, lines.get(i), this.f_96543_ / 2, y + i * LINE, color);
        }
    }

    private String fit(String text) {
        if (this.f_96547_.m_92895_(text) <= boxWidth) {
            return text;
        }
        // Room for the "..." is subtracted first, so the truncated text plus the dots still fits
        // in boxWidth.
        return this.f_96547_.m_92834_(text, boxWidth - this.f_96547_.m_92895_("...")) + "...";
    }

    private void saveAndTest() {
        String groq = cleanKey(groqBox.m_94155_());
        String assembly = cleanKey(assemblyBox.m_94155_());
        // Writing the cleaned keys back shows the player exactly what is being saved.
        groqBox.m_94144_(groq);
        assemblyBox.m_94144_(assembly);

        // The keys are saved before any check, so a failed or slow check never prevents saving.
        // This is why the result texts begin with "Saved".
        DiscLootConfig.setApiKeys(groq, assembly);

        // Groq receives the key as a Bearer token, while AssemblyAI receives the bare key in its
        // authorization header.
        test(groq, ServiceUrls.rebase("groq", GROQ_CHECK), "Authorization", "Bearer " + groq,
                status -> groqStatus = status);
        test(assembly, ServiceUrls.rebase("assemblyai", ASSEMBLY_CHECK), "authorization", assembly,
                status -> assemblyStatus = status);
    }

    /**
     * Strip everything but the key itself, however it was copied, e.g. a whole
     * <code>name = "key"</code> config line or a key wrapped in quotes.
     */
    static String cleanKey(String raw) {
        if (raw == null) {
            return "";
        }
        String key = raw.strip();

        // The text after '=' is kept only when a quote follows it. So name = "abc" becomes abc,
        // while a key that merely ends in '=' stays whole.
        int equals = key.indexOf('=');
        if (equals >= 0 && key.indexOf('"') > equals) {
            key = key.substring(equals + 1);
        }

        // All single and double quotes are removed anywhere in the text, not just at the ends.
        return key.replace("\"", "").replace("'", "").strip();
    }

    private void test(String key, URI uri, String header, String headerValue, Consumer<Status> show) {
        // An empty key is reported as not set without sending any request.
        if (key.isEmpty()) {
            show.accept(new Status("Not set (optional)", GRAY));
            return;
        }

        show.accept(new Status("Saved. Checking...", YELLOW));
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(10))
                .header(header, headerValue)
                .GET()
                .build();

        CompletableFuture<HttpResponse<Void>> call =
                HTTP.sendAsync(request, HttpResponse.BodyHandlers.discarding());
        // Only 200 counts as valid, and only 401 or 403 as a wrong key. Any other code, such as
        // 500, yields a yellow retry message.
        call.whenComplete((response, error) -> {
            Status result;
            if (error != null) {
                result = new Status("Saved, but couldn't check it (no internet?)", YELLOW);
            } else if (response.statusCode() == 200) {
                result = new Status("Saved. This key works!", GREEN);
            } else if (response.statusCode() == 401 || response.statusCode() == 403) {
                result = new Status("This key is wrong. Copy it again from the website.", RED);
            } else {
                result = new Status("Saved, but the service answered " + response.statusCode() + ". Try again later.", YELLOW);
            }
            // The status update is passed to f_96541_'s execute instead of being applied on the
            // HTTP callback thread. It is dropped if f_96541_ is null.
            if (this.f_96541_ != null) {
                this.f_96541_.execute(() -> show.accept(result));
            }
        });
    }

    @Override
    public void m_7379_() {
        // Routes this path through the same return logic as the Done button.
        closeScreen();
    }

    private void openConfig() {
        // Falls back to opening the whole config directory when the expected file is absent.
        if (Files.exists(configPath)) {
            Util.m_137581_().m_137644_(configPath.toFile());
        } else {
            Util.m_137581_().m_137644_(FMLPaths.CONFIGDIR.get().toFile());
        }
    }

    private void closeScreen() {
        // Does nothing when f_96541_ is null. Otherwise the screen that opened this one is
        // restored.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(previousScreen);
        }
    }
}
