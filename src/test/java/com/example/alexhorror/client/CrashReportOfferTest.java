package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crash report offer at the first title screen after a crash file newer than the marker of the last check. */
class CrashReportOfferTest {
    @TempDir
    Path run;

    @Test
    void offersTheNewerCrashAndSendsIt() throws Exception {
        // The marker is one minute old. The old crash is 1 s older still, so only the crash
        // written now is newer.
        long lastCheck = System.currentTimeMillis() - 60_000;
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/alexhorror-crash-check.txt"), Long.toString(lastCheck));
        Path crash = Files.createDirectories(run.resolve("crash-reports")).resolve("crash-old-client.txt");
        Files.writeString(crash, "older crash");
        Files.setLastModifiedTime(crash, FileTime.fromMillis(lastCheck - 1000));
        Files.writeString(run.resolve("crash-reports/crash-new-client.txt"), "Description: Ticking entity\nfrom 10.0.0.5\n");

        Launcher host = Launcher.start(run, true);
        try {
            host.startLocalServices("k");
            // The offer shows on the first tick.
            assertTrue(host.run("/tick 1").contains("[screen] Your game crashed last time"));
            // Showing the offer rewrites the marker with a later time.
            assertTrue(Long.parseLong(Files.readString(run.resolve("config/alexhorror-crash-check.txt"))) > lastCheck, "marker renewed");
            host.run(":click Send report");
            for (int i = 0; i < 100 && !host.run(":screen").contains("[text] Sent to Quillwright, the developer. Thanks!"); i++) {
                host.run("/wait 50");
                host.run("/tick 1");
            }
            assertTrue(host.run(":screen").contains("[text] Sent to Quillwright, the developer. Thanks!"), host.output().toString());
            List<String> out = host.output();
            int discord = out.indexOf("[discord] **New report** from Dev (The Other Alex 1.2.0)");
            // With no text typed, "What happened" names the crash file.
            assertEquals("What happened: Crash on the previous launch (crash-new-client.txt)", out.get(discord + 1));
            String log = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(out.get(discord + 2).substring("Log: ".length()))).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertEquals("--- Crash file: crash-new-client.txt ---\nDescription: Ticking entity\nfrom <ip>\n", log);
        } finally {
            host.stop();
        }
    }
}
