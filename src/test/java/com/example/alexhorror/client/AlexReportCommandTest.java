package com.example.alexhorror.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /alexreport with --client: the cleaned game log goes to the mclo.gs stand-in, its link to the Discord stand-in. */
class AlexReportCommandTest {
    @TempDir
    Path run;

    @Test
    void uploadsTheCleanedLogPostsTheLinkAndRefusesASecondReportWithinAMinute() throws Exception {
        Launcher host = Launcher.start(run, true);
        try {
            host.startLocalServices("k");
            // Home folder, user name, an IPv4 and an IPv6 address, the last two from the
            // documentation ranges. The uploaded log must show each replaced by <home>, <user> or
            // <ip>.
            host.run("my saves are in " + System.getProperty("user.home") + "/saves, I am " + System.getProperty("user.name")
                    + ", from 203.0.113.7 or 2001:db8::1");
            host.run("/alexreport what happened");
            // Each round waits in real time, then ticks once, for up to 100 rounds.
            for (int i = 0; i < 100 && !host.output().contains("[client→Dev] Your log was sent to Wrenfield, the developer. Thanks!"); i++) {
                host.run("/wait 50");
                host.run("/tick 1");
            }
            List<String> out = host.output();
            assertTrue(out.contains("[client→Dev] Your log was sent to Wrenfield, the developer. Thanks!"), out.toString());
            // The post is three lines: the header, "What happened:" with the text, then "Log: "
            // and the link. The +1 and +2 rely on that order.
            int discord = out.indexOf("[discord] **New report** from Dev (The Other Alex 1.2.0)");
            assertEquals("What happened: what happened", out.get(discord + 1));
            String url = out.get(discord + 2).substring("Log: ".length());

            String log = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(log.contains("[chat] <Dev> my saves are in <home>/saves, I am <user>, from <ip> or <ip>\n"), log);
            assertTrue(log.contains("[client→Dev] Uploading your game log"), "the log is the launcher's logs/latest.log");

            // A second report within a minute is refused, and nothing else is printed.
            assertEquals(List.of("[client→Dev] You just sent a report. Wait a minute before sending another."),
                    host.run("/alexreport again"));
        } finally {
            host.stop();
        }
    }
}
