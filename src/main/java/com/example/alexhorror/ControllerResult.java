package com.example.alexhorror;

/** What a controller's start answered: success, or a failure with its UPPER_SNAKE_CODE reason. */
public final class ControllerResult {
    private static final ControllerResult SUCCESS = new ControllerResult(true, null);

    public final boolean success;
    public final String reason;

    private ControllerResult(boolean success, String reason) {
        this.success = success;
        this.reason = reason;
    }

    public static ControllerResult success() {
        return SUCCESS;
    }

    public static ControllerResult failure(String reason) {
        return new ControllerResult(false, reason);
    }
}
