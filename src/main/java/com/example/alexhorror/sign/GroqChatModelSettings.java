/*
 * Picks the chat model id from a system property, then an environment variable, then a built-in
 * default, and tailors request settings to the model's family by id prefix. adjustedMaxTokens and
 * addModelControls apply the same two prefix checks to the id that modelId returns. An id matching
 * neither prefix gets only the requested token count (at least 1) and a bare "model" field.
 */
package com.example.alexhorror.sign;

import com.google.gson.JsonObject;

final class GroqChatModelSettings {
    private static final String DEFAULT_MODEL = "qwen/qwen3.8-27b";
    private static final String MODEL_PROPERTY = "alexhorror.groq.model";
    private static final String MODEL_ENV = "ALEX_GROQ_MODEL";
    private static final String GPT_OSS_PREFIX = "openai/gpt-oss-";
    private static final String QWEN_3_PREFIX = "qwen/qwen3";
    private static final int GPT_OSS_MIN_TEXT_MAX_TOKENS = 1_024;
    private static final int QWEN_MIN_TEXT_MAX_TOKENS = 128;

    private GroqChatModelSettings() {
    }

    /**
     * Blank or whitespace-only values fall through to the next source, and non-blank ones are
     * trimmed, so " x " yields "x".
     */
    static String modelId() {
        String property = System.getProperty(MODEL_PROPERTY);
        if (property != null && !property.isBlank()) {
            return property.trim();
        }

        String env = System.getenv(MODEL_ENV);
        if (env != null && !env.isBlank()) {
            return env.trim();
        }

        return DEFAULT_MODEL;
    }

    /**
     * Requesting 0 for a gpt-oss id gives 1 and then 1024; for a qwen3 id, 50 becomes 128 and 200
     * stays 200.
     */
    static int adjustedMaxTokens(int requestedMaxTokens, String model) {
        int requested = Math.max(1, requestedMaxTokens);
        if (isGptOss(model)) {
            return Math.max(requested, GPT_OSS_MIN_TEXT_MAX_TOKENS);
        }
        if (isQwen3(model)) {
            return Math.max(requested, QWEN_MIN_TEXT_MAX_TOKENS);
        }
        return requested;
    }

    static void addModelControls(JsonObject payload, String model) {
        payload.addProperty("model", model);
        if (isGptOss(model)) {
            payload.addProperty("reasoning_effort", "medium");
        } else if (isQwen3(model)) {
            payload.addProperty("reasoning_effort", "none");
        }
    }

    private static boolean isGptOss(String model) {
        return model != null && model.startsWith(GPT_OSS_PREFIX);
    }

    private static boolean isQwen3(String model) {
        return model != null && model.startsWith(QWEN_3_PREFIX);
    }
}
