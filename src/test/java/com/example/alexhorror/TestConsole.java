package com.example.alexhorror;

import java.util.List;

import launcher.Launcher;

/** A command run at the launcher's console, as the current player. */
public final class TestConsole {
    private TestConsole() {
    }

    /** Runs the line and hands back the last thing it told {@code player}, or fails with what was printed. */
    public static String answer(Launcher host, String player, String line) {
        // Only lines addressed to this player count. Output to others and log lines are skipped.
        String prefix = "[system→" + player + "] ";
        List<String> out = host.run(line);
        // Searching from the end returns the latest reply when the line printed several to this
        // player.
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).startsWith(prefix)) {
                return out.get(i).substring(prefix.length());
            }
        }
        throw new AssertionError("no answer to " + player + " from " + line + ": " + out);
    }

    /** {@link #answer(Launcher, String, String)} for Dev. */
    public static String answer(Launcher host, String line) {
        return answer(host, "Dev", line);
    }
}
