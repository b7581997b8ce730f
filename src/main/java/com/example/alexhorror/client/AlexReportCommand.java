package com.example.alexhorror.client;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.config.ServiceUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;

/**
 * <code>/alexreport</code>: clean the player's {@code logs/latest.log}, upload it to
 * mclo.gs and pass the link to the developer, or back to the player in chat.
 *
 * <p>Before upload the log is cleaned of home-folder paths, the computer's user name,
 * IP addresses and login arguments such as the access token.</p>
 */
@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlexReportCommand {

    private static final URI UPLOAD_URI = URI.create("https://api.mclo.gs/1/log");

    /** Keep only the tail of very long logs. */
    private static final int MAX_LINES = 25_000;
    private static final int MAX_CHARS = 9 * 1024 * 1024;

    /** Spam guard between reports. Client-side only. */
    private static final long COOLDOWN_MS = 60_000L;

    // IPv4 dotted quads, excluding longer dotted runs such as version numbers.
    private static final Pattern IPV4 = Pattern.compile("(?<![\\d.])(?:\\d{1,3}\\.){3}\\d{1,3}(?![\\d.])");
    // IPv6 in the common colon-separated forms (full and "::" compressed).
    private static final Pattern IPV6 = Pattern.compile(
            "(?<![\\w:])(?:[0-9a-fA-F]{1,4}:){3,7}[0-9a-fA-F]{1,4}(?![\\w:])"
            + "|(?<![\\w:])[0-9a-fA-F]{1,4}(?::[0-9a-fA-F]{1,4})*::(?:[0-9a-fA-F]{1,4}(?::[0-9a-fA-F]{1,4})*)?(?![\\w:])");
    // C:\Users\Someone\... and /home/someone/... (Linux/macOS); separators may be / or \.
    private static final Pattern OTHER_HOME =
            Pattern.compile("([/\\\\](?:Users|home)[/\\\\])[^/\\\\\\s,\\]]+");
    // Login arguments (access token, UUID, XUID, client id), both in the
    // "--accessToken tok1" and the "--accessToken, tok1," form.
    private static final Pattern LOGIN_ARG = Pattern.compile(
            "(--(?:accessToken|uuid|xuid|clientId)[, =]+)[^,\\s\\]]+");

    private static final HttpClient HTTP =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * The Discord webhook to post reports to, read once from
     * {@code alexhorror-report-webhook.txt} inside the mod jar.
     * <p>{@code null} (no file or a malformed one) just skips Discord and gives the
     * player the link instead.</p>
     */
    private static final String WEBHOOK_FILE = "alexhorror-report-webhook.txt";
    private static final String WEBHOOK_URL = loadWebhookUrl();

    /** When the last report was started, for the cooldown. */
    private static long lastReportMs;

    private AlexReportCommand() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("alexreport")
                        .executes(context -> report(""))
                        // Optional note from the player about what went wrong.
                        .then(Commands.m_82129_("what_happened", StringArgumentType.greedyString())
                                .executes(context -> report(StringArgumentType.getString(context, "what_happened")))));
    }

    private static int report(String note) {
        Minecraft minecraft = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        if (now - lastReportMs < COOLDOWN_MS) {
            say(minecraft, Component.m_237113_(
                    "You just sent a report. Wait a minute before sending another.").m_130940_(ChatFormatting.YELLOW));
            return 0;
        }
        lastReportMs = now;

        say(minecraft, Component.m_237113_(
                "Uploading your game log for The Other Alex (IP addresses and your computer's name are removed)...")
                .m_130940_(ChatFormatting.GRAY));

        Path log = FMLPaths.GAMEDIR.get().resolve("logs").resolve("latest.log");
        deliver(() -> {
            try {
                return new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException("could not read logs/latest.log", e);
            }
        }, note).whenComplete((delivery, error) -> minecraft.execute(() -> {
            if (error != null) {
                AlexHorrorMod.LOGGER.warn("[AlexReport] upload failed error={}", error.toString());
                say(minecraft, Component.m_237113_("Couldn't upload your log. Please send the file "
                        + "logs/latest.log from your game folder to Wrenfield, the developer, instead.")
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            if (delivery.sentToDeveloper()) {
                say(minecraft, Component.m_237113_("Your log was sent to Wrenfield, the developer. Thanks!")
                        .m_130940_(ChatFormatting.GREEN));
                return;
            }

            String url = delivery.url();
            minecraft.f_91068_.m_90911_(url);
            say(minecraft, Component.m_237113_(
                    "Done! Send this link to Wrenfield, the developer (it's already copied): ")
                    .m_130940_(ChatFormatting.GREEN)
                    .m_7220_(Component.m_237113_(url).m_130938_(style -> style.m_131140_(ChatFormatting.AQUA)
                            .m_131162_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Open your uploaded log")))))
            );
        }));
        return 1;
    }

    /** How a report went: the mclo.gs link, and whether the developer got it directly. */
    record Delivery(String url, boolean sentToDeveloper) {}

    /**
     * Clean the log, upload it to mclo.gs, and post the link to the developer's Discord
     * webhook. Only when no webhook is available (or Discord rejects it) does the player
     * get the link back instead; otherwise they just see that it was sent.
     */
    static CompletableFuture<Delivery> deliver(Supplier<String> text, String note) {
        String player = Minecraft.m_91087_().m_91094_().m_92546_();
        return CompletableFuture.supplyAsync(
                        () -> clean(text.get(), System.getProperty("user.home"), System.getProperty("user.name")))
                .thenCompose(content -> HTTP.sendAsync(uploadRequest(content, note), HttpResponse.BodyHandlers.ofString()))
                .thenCompose(response -> {
                    String url = linkFrom(response);
                    if (url == null) {
                        throw new IllegalStateException("upload failed status=" + response.statusCode());
                    }
                    String webhook = WEBHOOK_URL;
                    if (webhook == null) {
                        AlexHorrorMod.LOGGER.warn("[AlexReport] No Discord webhook in this build; the player gets the link instead");
                        return CompletableFuture.completedFuture(new Delivery(url, false));
                    }
                    return HTTP.sendAsync(webhookRequest(webhook, url, note, player), HttpResponse.BodyHandlers.ofString())
                            .handle((posted, postError) -> {
                                boolean sent = postError == null && posted.statusCode() >= 200 && posted.statusCode() < 300;
                                if (!sent) {
                                    AlexHorrorMod.LOGGER.warn("[AlexReport] Discord did not take the report status={} error={} body={}",
                                            posted == null ? "none" : posted.statusCode(),
                                            postError == null ? "" : postError.toString(),
                                            posted == null ? "" : posted.body());
                                }
                                return new Delivery(url, sent);
                            });
                });
    }

    /**
     * Redact anything a player may not want pasted publicly. Lines are kept (only the
     * risky bits are replaced) so the log stays useful.
     */
    static String clean(String log, String userHome, String userName) {
        String cleaned = log;

        // 1) The known home folder -> <home>. Done before the generic username rule so
        //    the path keeps a readable "<home>".
        if (userHome != null && userHome.length() > 3) {
            cleaned = cleaned.replace(userHome, "<home>");
            cleaned = cleaned.replace(userHome.replace('\\', '/'), "<home>");
        }

        // 2) Any other C:\Users\<name>\ or /home/<name>/ -> strip just the username.
        cleaned = OTHER_HOME.matcher(cleaned).replaceAll("$1<user>");

        // 3) The bare account name wherever else it appears as a whole word.
        //    Guarded against short/empty names.
        if (userName != null && userName.length() > 2) {
            cleaned = cleaned.replaceAll("(?i)(?<![\\w])" + Pattern.quote(userName) + "(?![\\w])", "<user>");
        }

        // 4) Login arguments (see LOGIN_ARG).
        cleaned = LOGIN_ARG.matcher(cleaned).replaceAll("$1<hidden>");

        // 5) IP addresses.
        cleaned = IPV4.matcher(cleaned).replaceAll("<ip>");
        cleaned = IPV6.matcher(cleaned).replaceAll("<ip>");

        // 6) Keep the tail of very long logs.
        String[] lines = cleaned.split("\n", -1);
        if (lines.length > MAX_LINES) {
            cleaned = String.join("\n", Arrays.copyOfRange(lines, lines.length - MAX_LINES, lines.length));
        }
        if (cleaned.length() > MAX_CHARS) {
            cleaned = cleaned.substring(cleaned.length() - MAX_CHARS);
        }
        return cleaned;
    }

    private static HttpRequest uploadRequest(String content, String note) {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("source", "The Other Alex");

        JsonArray metadata = new JsonArray();
        metadata.add(entry("alex_version", "The Other Alex",
                ModList.get().getModContainerById("alexhorror")
                        .map(container -> container.getModInfo().getVersion().toString())
                        .orElse("unknown")));
        if (note != null && !note.isBlank()) {
            metadata.add(entry("player_note", "What happened", note.strip()));
        }
        body.add("metadata", metadata);

        return HttpRequest.newBuilder(ServiceUrls.rebase("mclogs", UPLOAD_URI))
                .timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();
    }

    private static HttpRequest webhookRequest(String webhook, String url, String note, String player) {
        StringBuilder text = new StringBuilder("**New report** from ").append(player)
                .append(" (The Other Alex ")
                .append(ModList.get().getModContainerById("alexhorror")
                        .map(container -> container.getModInfo().getVersion().toString())
                        .orElse("unknown"))
                .append(")\n");
        if (note != null && !note.isBlank()) {
            String trimmed = note.strip();
            text.append("What happened: ")
                    .append(trimmed.length() > 500 ? trimmed.substring(0, 500) + "..." : trimmed)
                    .append('\n');
        }
        text.append("Log: ").append(url);

        JsonObject body = new JsonObject();
        body.addProperty("username", "Alex Reports");
        body.addProperty("content", text.toString());
        // Never let the report ping @everyone, a role or a user.
        JsonObject mentions = new JsonObject();
        mentions.add("parse", new JsonArray());
        body.add("allowed_mentions", mentions);

        return HttpRequest.newBuilder(ServiceUrls.rebase("discord", URI.create(webhook)))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();
    }

    /**
     * Read the webhook URL out of the mod's jar. The URL is validated shape-only before
     * it is accepted, and is never passed to any logger. No file, or a malformed one,
     * quietly leaves the webhook off.
     */
    private static String loadWebhookUrl() {
        String raw = readWebhookFile();
        String url = raw == null ? "" : raw.strip();
        return isWebhookUrl(url) ? url : null;
    }

    /** Shape-only check for a Discord webhook URL; never implies the URL actually works. */
    static boolean isWebhookUrl(String url) {
        return url != null
                && url.matches("https://([a-z]+\\.)?discord(app)?\\.com/api/webhooks/\\S+");
    }

    /** Raw contents of the webhook file, from the mod's own jar, or null when it isn't present. */
    private static String readWebhookFile() {
        // The mod file first; the classpath resource is the fallback.
        try {
            IModFileInfo modFile = ModList.get().getModFileById("alexhorror");
            if (modFile != null) {
                Path path = modFile.getFile().findResource(WEBHOOK_FILE);
                if (Files.isRegularFile(path)) {
                    return Files.readString(path, StandardCharsets.UTF_8);
                }
            }
        } catch (Exception | LinkageError ignored) {
            // fall through to the classpath lookup
        }
        try (InputStream in = AlexReportCommand.class.getResourceAsStream("/" + WEBHOOK_FILE)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static JsonObject entry(String key, String label, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key);
        entry.addProperty("label", label);
        entry.addProperty("value", value);
        return entry;
    }

    private static String linkFrom(HttpResponse<String> response) {
        if (response == null || response.statusCode() != 200) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            return json.has("success") && json.get("success").getAsBoolean()
                    ? json.get("url").getAsString() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void say(Minecraft minecraft, Component message) {
        minecraft.f_91065_.m_93076_().m_93785_(message);
    }
}
