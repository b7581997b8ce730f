package com.example.alexhorror.sign;

import com.example.alexhorror.AlexHorrorMod;
import com.example.alexhorror.config.ServiceUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.server.level.ServerPlayer;

/**
 * The words of The One Who Stayed's copy: one chat line in the copied player's way of talking, from Groq's chat
 * completions, paid for by the key that the key owner's settings give. The answer comes off the server thread and is
 * never an error: without a key, or when Groq refuses or fails, it is the caller's fallback line.
 */
public final class TheOneWhoStayedLlmBridge {
    private static final String DEFAULT_BASE_URL = "https://api.groq.com";
    private static final int MAX_TOKENS = 60;
    private static final Duration TIMEOUT = Duration.ofSeconds(20);
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    /** One line of the conversation: the copy's own ({@code mine}) or a player's. */
    public record Turn(boolean mine, String speaker, String text) {
    }

    private TheOneWhoStayedLlmBridge() {
    }

    public static CompletableFuture<String> generateReply(ServerPlayer keyOwner, String copiedName, String addressedLabel,
                                                          List<Turn> conversation, List<String> styleSamples,
                                                          String situation, boolean wrong, String fallback) {
        String key = SignController.groqApiKey(keyOwner);
        String model = GroqChatModelSettings.modelId();
        JsonObject payload = new JsonObject();
        GroqChatModelSettings.addModelControls(payload, model);
        payload.addProperty("max_tokens", GroqChatModelSettings.adjustedMaxTokens(MAX_TOKENS, model));
        JsonArray messages = new JsonArray();
        messages.add(message("system", systemPrompt(copiedName, addressedLabel, styleSamples, situation, wrong)));
        for (Turn turn : conversation) {
            messages.add(turn.mine() ? message("assistant", turn.text()) : message("user", turn.speaker() + ": " + turn.text()));
        }
        payload.add("messages", messages);
        if (key.isEmpty()) {
            return CompletableFuture.supplyAsync(() -> fallback);
        }
        return complete(key, payload, "[TheOneWhoStayedLlm]", "copied=" + copiedName)
                .thenApply(content -> content.strip().lines().findFirst().orElse(fallback))
                .exceptionally(error -> fallback);
    }

    /**
     * One chat completion from Groq, off the server thread: the answer's text, or an exceptional completion when Groq
     * refuses or fails (logged under {@code tag}). Alex's sign replies use the same call.
     */
    static CompletableFuture<String> complete(String key, JsonObject payload, String tag, String context) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/openai/v1/chat/completions"))
                        .timeout(TIMEOUT)
                        .header("Authorization", "Bearer " + key)
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                        .build();
                HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    throw new IllegalStateException("groq answered status=" + response.statusCode());
                }
                return JsonParser.parseString(response.body()).getAsJsonObject().getAsJsonArray("choices")
                        .get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
            } catch (Exception e) {
                AlexHorrorMod.LOGGER.warn("{} groq call failed {} error={}", tag, context, e.getMessage());
                throw new CompletionException(e);
            }
        });
    }

    /** Groq's address: the JVM property, else the environment variable, else Groq's own host. */
    static String baseUrl() {
        return ServiceUrls.baseUrl("groq", DEFAULT_BASE_URL);
    }

    private static String systemPrompt(String copiedName, String addressedLabel, List<String> styleSamples,
                                       String situation, boolean wrong) {
        StringBuilder prompt = new StringBuilder("You are ").append(copiedName)
                .append(", a player in a Minecraft multiplayer world, chatting with ").append(addressedLabel)
                .append(". Answer with one short chat line the way ").append(copiedName)
                .append(" writes: lowercase, a few words, no quotes. Never say you are an AI or a copy.");
        if (!styleSamples.isEmpty()) {
            prompt.append(" Lines ").append(copiedName).append(" wrote before: ").append(String.join(" | ", styleSamples)).append('.');
        }
        if (!"none".equals(situation)) {
            prompt.append(" Right now you are ").append(situation).append('.');
        }
        if (wrong) {
            prompt.append(" Something is subtly wrong with you: answer a little off, evasive or too calm, and admit nothing.");
        }
        return prompt.toString();
    }

    static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }
}
