// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run, with where.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // Never a stack trace here; Brigadier records one by default.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int start = Math.max(0, cursor - CONTEXT_AMOUNT);
        return rawMessage + " at position " + cursor + ": " + (start > 0 ? "..." : "")
                + input.substring(start, Math.min(input.length(), cursor)) + "<--[HERE]";
    }
}
