package com.example.alexhorror;

import com.example.alexhorror.config.EventDescriptions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/** The mod's config file, written into a test's run folder before the start. */
public final class TestConfig {
    private TestConfig() {
    }

    /** The given TOML sections, and every event of EventDescriptions switched off but the ones named. */
    public static void write(Path run, String sections, String... enabledEvents) throws IOException {
        // Every event of EventDescriptions.ALL not named is quoted and comma-joined into the
        // disabled list. Naming none puts them all in it.
        String disabled = EventDescriptions.ALL.keySet().stream().filter(name -> !List.of(enabledEvents).contains(name))
                .map(name -> "\"" + name + "\"").collect(Collectors.joining(", "));
        Files.createDirectories(run.resolve("config"));
        // The given sections come before the [events] header, so each must end with a newline of
        // its own.
        Files.writeString(run.resolve("config/Herobree (The other Alex)-common.toml"),
                sections + "[events]\ndisabled_events = [" + disabled + "]\n");
    }
}
