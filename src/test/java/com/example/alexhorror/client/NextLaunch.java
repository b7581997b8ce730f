package com.example.alexhorror.client;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's next launch: a new JVM starting as the console does ({@code launcher.Launcher --client ARGS}) in a folder
 * whose run/ holds the world and config of the launch before, fed the given lines.
 */
final class NextLaunch {
    private NextLaunch() {
    }

    /** The lines it printed. */
    static List<String> run(Path folder, String args, List<String> lines) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "launcher.Launcher", "--client"));
        // Arguments are split on single spaces, so no argument may hold a space; an empty string
        // still passes one empty argument.
        command.addAll(List.of(args.split(" ")));
        // Errors are merged into the output, so the single read below sees them in order and an
        // unread error stream cannot hold the child up.
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        // Closing the stream after the last line gives the child end of input, so it stops waiting
        // for more lines.
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The read ends only when the child closes its output, so the output is complete before
        // waitFor.
        List<String> out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        process.waitFor();
        return out;
    }

    /** Ticks with real time between them, long enough for an answer from the local stand-in to arrive and be handled. */
    static List<String> ticksWhileWaiting() {
        List<String> lines = new ArrayList<>();
        // 100 rounds of one tick followed by /wait 30.
        for (int i = 0; i < 100; i++) {
            lines.add("/tick 1");
            lines.add("/wait 30");
        }
        return lines;
    }
}
