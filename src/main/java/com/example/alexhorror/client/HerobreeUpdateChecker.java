/*
 * Checks once per launch for a newer mod version. At the first client tick end that shows the
 * title screen, it sets its flag and sends an asynchronous GET for update.json, then hands the
 * response back to the client thread. offer reads the promoted latest version, compares it number
 * by number with the installed one, passes if it equals the saved skipped version, and otherwise
 * opens the update screen with the changelog. skipVersion writes the skip file and skippedVersion
 * reads it, both in the config folder under the game directory.
 */
package com.example.alexhorror.client;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.config.ServiceUrls;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Once per launch, at the first title screen, asks the mod page for its update JSON (Forge's format: {@code homepage},
 * {@code promos."1.20.1-latest"}, a changelog per version under {@code "1.20.1"}) and offers a newer version that the
 * player has not skipped in {@link HerobreeUpdateScreen}.
 */
@Mod.EventBusSubscriber(modid = "alexhorror", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HerobreeUpdateChecker {
    private static final String MOD_PAGE = "https://modpage.example/the-other-alex";
    private static final String MINECRAFT_VERSION = "1.20.1";
    private static final String SKIPPED_PREFIX = "skippedVersion=";
    private static final String SKIP_STATE_FILE = "alexhorror-update.properties";
    /**
     * A shared client with an 8-second connect timeout; each request separately allows 10 seconds.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();

    /**
     * Set before the request is sent, so a failed or slow request is not retried during this
     * launch.
     */
    private static boolean checkedThisLaunch;

    public record UpdateInfo(String title, URI installUri, String latestVersion, String message, String currentVersion, String changelog) {
    }

    private HerobreeUpdateChecker() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || checkedThisLaunch) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Waits until the current screen is the title screen.
        if (!(minecraft.f_91080_ instanceof TitleScreen)) {
            return;
        }
        checkedThisLaunch = true;
        // Falls back to "unknown" when the container is missing. compareVersions reads that as 0
        // in every part, so any numeric latest version counts as newer.
        String current = ModList.get().getModContainerById("alexhorror")
                .map(container -> container.getModInfo().getVersion().toString()).orElse("unknown");
        // The base URL comes from ServiceUrls for the key "update", given MOD_PAGE, and
        // /update.json is appended to it.
        HttpRequest request = HttpRequest.newBuilder(URI.create(ServiceUrls.baseUrl("update", MOD_PAGE) + "/update.json"))
                .timeout(Duration.ofSeconds(10)).GET().build();
        // The callback runs off the client thread, so offer is queued onto the client thread with
        // execute. A request that completes exceptionally never reaches thenAccept.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> minecraft.execute(() -> offer(minecraft, response, current)));
    }

    /** On the client thread: opens the update screen for a newer version than {@code current} that was not skipped. */
    private static void offer(Minecraft minecraft, HttpResponse<String> response, String current) {
        // Any status other than 200 is ignored without a log.
        if (response.statusCode() != 200) {
            return;
        }
        JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
        // Reads the string under the key 1.20.1-latest inside promos.
        String latest = json.getAsJsonObject("promos").get(MINECRAFT_VERSION + "-latest").getAsString();
        // An exact string match with the saved version; a null saved value never matches.
        boolean skipped = latest.equals(skippedVersion(minecraft));
        AlexHorrorMod.LOGGER.info("[HerobreeUpdateChecker] installed={} latest={} skipped={}", current, latest, skipped);
        // Example: latest 1.10.0 against current 1.9.2 compares 1 with 1, then 10 with 9, and the
        // positive result opens the screen unless the version was skipped.
        if (compareVersions(latest, current) <= 0 || skipped) {
            return;
        }
        JsonObject changelogs = json.getAsJsonObject(MINECRAFT_VERSION);
        // The homepage becomes the install link when present, otherwise the mod page is used. The
        // changelog is the entry under 1.20.1 keyed by the latest version, or empty.
        UpdateInfo update = new UpdateInfo("The Other Alex " + latest + " is out", URI.create(json.has("homepage") ? json.get("homepage").getAsString() : MOD_PAGE),
                latest, "A newer version of The Other Alex is on the mod page.", current,
                changelogs != null && changelogs.has(latest) ? changelogs.get(latest).getAsString() : "");
        minecraft.m_91152_(new HerobreeUpdateScreen(minecraft.f_91080_, update));
    }

    /** Remembers that the player skipped this version: it is not offered again, a later one is. */
    public static void skipVersion(Minecraft minecraft, String version) {
        Path stateFile = skipStateFile(minecraft);
        try {
            Files.createDirectories(stateFile.getParent());
            // Overwrites the file with a single line, so only the most recent skip is remembered
            // and any different latest version is offered again.
            Files.writeString(stateFile, SKIPPED_PREFIX + version + System.lineSeparator(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("Failed to persist the skipped Alex update", e);
        }
    }

    private static String skippedVersion(Minecraft minecraft) {
        Path stateFile = skipStateFile(minecraft);
        try {
            // Strips whitespace, including the trailing line separator, then cuts off the prefix
            // length. The prefix itself is not checked, so the file is read in exactly the format
            // skipVersion writes.
            return Files.exists(stateFile) ? Files.readString(stateFile, StandardCharsets.UTF_8).strip().substring(SKIPPED_PREFIX.length()) : null;
        } catch (IOException e) {
            AlexHorrorMod.LOGGER.warn("Failed to read the skipped Alex update", e);
            return null;
        }
    }

    private static Path skipStateFile(Minecraft minecraft) {
        // Resolves config/alexhorror-update.properties under the client's game directory field.
        return minecraft.f_91069_.toPath().resolve("config").resolve(SKIP_STATE_FILE);
    }

    /** Dotted versions compared number by number ("1.10.0" is newer than "1.9.2"); a missing or non-numeric part counts as 0. */
    private static int compareVersions(String a, String b) {
        // Splits on literal dots; the escape is needed because split takes a regular expression.
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Runs to the longer length, so 1.2 and 1.2.0 compare equal because the missing third part
        // counts as 0.
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int compared = Integer.compare(versionPart(left, i), versionPart(right, i));
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only the leading digits: "3-beta" gives 3, and "beta" gives an empty string and so
        // 0.
        String digits = i < parts.length ? parts[i].replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
