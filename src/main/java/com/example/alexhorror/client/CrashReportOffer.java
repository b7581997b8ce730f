package com.example.alexhorror.client;

import com.example.alexhorror.AlexHorrorMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * After a crash, offers the player - at the first title screen afterwards - to send the
 * crash report, and the tail of the last game log from before it, to the developer.
 *
 * Opt-in: the log is read only after the player confirms the send.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrashReportOffer {

    /**
     * Resolved under the game's config folder; the file holds the last check time as decimal epoch
     * milliseconds.
     */
    private static final String MARKER_FILE = "alexhorror-crash-check.txt";
    /** How many lines from the end of the previous log are included. */
    private static final int LOG_TAIL_LINES = 5000;

    /**
     * Never reset, so a later return to the title screen in the same launch does not check again.
     */
    private static boolean checkedThisLaunch;

    private CrashReportOffer() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || checkedThisLaunch) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Wait until the title screen is up before checking.
        if (!(mc.f_91080_ instanceof TitleScreen)) {
            return;
        }
        // Set before any file work, so every later tick returns at the first test whatever the
        // reads below do.
        checkedThisLaunch = true;
        Path game = mc.f_91069_.toPath();
        Path marker = game.resolve("config").resolve(MARKER_FILE);
        // A missing or unparsable marker reads as 0, so on a first install nothing is offered and
        // the stamp written next becomes the baseline for the next launch.
        long lastCheck = readMarker(marker);
        // Mark first: a crash while asking the question must not re-ask every launch.
        writeMarker(marker, System.currentTimeMillis());
        if (lastCheck <= 0) {
            // No previous check recorded: there is no "since" baseline yet.
            return;
        }
        // The screen captured here becomes Prompt.previous, so closing the prompt returns to this
        // title screen.
        newestCrashSince(game, lastCheck).ifPresent(crash ->
                mc.m_91152_(new Prompt(mc.f_91080_, game, crash)));
    }

    /** The newest crash report written after {@code sinceMs}: Minecraft's own report or a JVM one. */
    static Optional<Path> newestCrashSince(Path game, long sinceMs) {
        // Both streams come from Files.list and hold open directory handles, so try-with-resources
        // closes them; a missing folder yields an empty stream. Only top-level entries are
        // scanned, not subfolders.
        try (Stream<Path> reports = listOrEmpty(game.resolve("crash-reports"));
             Stream<Path> javaCrashes = listOrEmpty(game)) {
            // The comparison is strictly greater: a file stamped in the same millisecond as the
            // marker is skipped. Example: marker 1000 and files modified at 900, 1500 and 1200
            // leave 1500 and 1200, and 1500 wins. An unreadable time counts as 0 and is dropped.
            return Stream.concat(
                            reports.filter(p -> p.getFileName().toString().endsWith(".txt")),
                            javaCrashes.filter(p -> p.getFileName().toString().matches("hs_err_pid\\d+\\.log")))
                    .filter(p -> modified(p) > sinceMs)
                    .max(Comparator.comparingLong(CrashReportOffer::modified));
        }
    }

    /** The previous session's log (tail) followed by the crash file itself. */
    private static String reportText(Path game, Path crash) {
        // The log tail comes first and the crash file last, each under its own header line.
        StringBuilder text = new StringBuilder();
        try (Stream<Path> logs = listOrEmpty(game.resolve("logs"))) {
            // Only gzipped logs are considered, so a plain .log file in the folder is never
            // picked; the newest by modification time wins.
            Optional<Path> previousLog = logs
                    .filter(p -> p.getFileName().toString().endsWith(".log.gz"))
                    .max(Comparator.comparingLong(CrashReportOffer::modified));
            if (previousLog.isPresent()) {
                try (InputStream in = new GZIPInputStream(Files.newInputStream(previousLog.get()))) {
                    // The -1 limit keeps trailing empty strings, so a final newline adds one empty
                    // element that counts toward the limit. With 12000 elements the copy runs from
                    // 7000 to 12000; with 300 it starts at 0.
                    String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n", -1);
                    String tail = String.join("\n", Arrays.copyOfRange(lines,
                            Math.max(0, lines.length - LOG_TAIL_LINES), lines.length));
                    text.append("--- End of the game log before the crash (")
                            .append(previousLog.get().getFileName()).append(") ---\n")
                            .append(tail).append("\n\n");
                } catch (IOException e) {
                    // A log that fails to read only adds a note; the crash file is still sent.
                    text.append("--- Could not read the previous game log: ").append(e).append(" ---\n\n");
                }
            }
        }
        try {
            // Unlike the log, an unreadable crash file fails the whole report, rethrown unchecked
            // because this method runs inside a supplier lambda, which cannot throw IOException.
            text.append("--- Crash file: ").append(crash.getFileName()).append(" ---\n")
                    .append(new String(Files.readAllBytes(crash), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("could not read " + crash.getFileName(), e);
        }
        return text.toString();
    }

    /**
     * The caller owns the returned stream and must close it; a non-directory or a listing error
     * gives an empty stream instead of an exception.
     */
    private static Stream<Path> listOrEmpty(Path dir) {
        try {
            return Files.isDirectory(dir) ? Files.list(dir) : Stream.empty();
        } catch (IOException e) {
            return Stream.empty();
        }
    }

    /**
     * Returns 0 on failure, so such a file loses every max comparison and fails any positive since
     * filter.
     */
    private static long modified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }

    /**
     * Catches every exception, so a missing file, an empty file or non-numeric text all read as 0,
     * meaning no baseline.
     */
    private static long readMarker(Path marker) {
        try {
            return Long.parseLong(Files.readString(marker, StandardCharsets.UTF_8).strip());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * The config folder is created first in case it does not exist; a failed write is only logged,
     * so the next launch may see the old value or 0 again.
     */
    private static void writeMarker(Path marker, long nowMs) {
        try {
            Files.createDirectories(marker.getParent());
            Files.writeString(marker, Long.toString(nowMs), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("[CrashReportOffer] could not save {}", marker, e);
        }
    }

    /** The ask-and-send dialog; closing it (Esc or "Don't send") changes nothing. */
    private static final class Prompt extends Screen {
        private static final Component MESSAGE = Component.m_237113_(
                "Want to send the crash report to Quillwright, the developer of The Other Alex? It helps get problems fixed fast. IP addresses and your computer's name are removed. "
                        + "It's fine to send it even if another mod caused the crash.");
        /**
         * Restored by m_7379_, which both the Esc path and the second button use.
         */
        private final Screen previous;
        private final Path game;
        private final Path crash;
        /**
         * Kept as fields so send() can disable the send button and relabel the other one.
         */
        private Button send;
        private Button close;
        private String status = "";
        private int statusColor = 0xFFA0A0A0;

        Prompt(Screen previous, Path game, Path crash) {
            super(Component.m_237113_("Your game crashed last time"));
            this.previous = previous;
            this.game = game;
            this.crash = crash;
        }

        @Override
        protected void m_7856_() {
            // Each button is 110 wide, with a 4-pixel gap either side of the centre line, 30
            // pixels below the middle.
            int half = 110, y = this.f_96544_ / 2 + 30;
            send = this.m_142416_(Button.m_253074_(Component.m_237113_("Send report"), b -> send())
                    .m_252987_(this.f_96543_ / 2 - half - 4, y, half, 20).m_253136_());
            close = this.m_142416_(Button.m_253074_(Component.m_237113_("Don't send"), b -> this.m_7379_())
                    .m_252987_(this.f_96543_ / 2 + 4, y, half, 20).m_253136_());
        }

        private void send() {
            // Left inactive after one press, so deliver cannot be started twice from this dialog.
            send.f_93623_ = false;
            close.m_93666_(Component.m_237113_("Close"));
            status = "Sending...";
            statusColor = 0xFFFFDD55;
            AlexReportCommand.deliver(() -> reportText(game, crash),
                    "Crash on the previous launch (" + crash.getFileName() + ")")
                    .whenComplete((delivery, error) -> Minecraft.m_91087_().execute(() -> {
                        if (error != null) {
                            AlexHorrorMod.LOGGER.warn("[CrashReportOffer] send failed error={}", error.toString());
                            status = "Couldn't send it. Please send the file " + crash.getFileName() + " to Quillwright, the developer.";
                            statusColor = 0xFFFF5555;
                        } else if (delivery.sentToDeveloper()) {
                            status = "Sent to Quillwright, the developer. Thanks!";
                            statusColor = 0xFF55FF55;
                        } else {
                            // When the report was not delivered directly, the link goes to
                            // m_90911_ before the status, which tells the player it was copied.
                            Minecraft.m_91087_().f_91068_.m_90911_(delivery.url());
                            status = "Uploaded. Send this link to Quillwright, the developer (copied): " + delivery.url();
                            statusColor = 0xFF55FF55;
                        }
                    }));
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            this.m_280273_(graphics);
            // The wrap width is capped at 360; narrower windows keep a 20-pixel margin on each
            // side.
            int width = Math.min(360, this.f_96543_ - 40);
            int y = this.f_96544_ / 2 - 50;
            graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y, 0xFFFF6A6A);
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(MESSAGE, width);
            for (int i = 0; i < lines.size(); i++) {
                graphics.m_280364_(this.f_96547_, lines.get(i), this.f_96543_ / 2, y + 18 + i * 11, 0xFFE6E0E0);
            }
            List<FormattedCharSequence> status = this.f_96547_.m_92923_(Component.m_237113_(this.status), width);
            for (int i = 0; i < status.size(); i++) {
                graphics.m_280364_(this.f_96547_, status.get(i), this.f_96543_ / 2, this.f_96544_ / 2 + 58 + i * 11, statusColor);
            }
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        @Override
        public void m_7379_() {
            this.f_96541_.m_91152_(previous);
        }
    }
}
