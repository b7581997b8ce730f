// Stand-in for the outside services the mod calls (Groq, AssemblyAI): one small HTTP server on 127.0.0.1.
package launcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Each service is one path on this server, answering from what it is sent and refusing a key it was not started with.
 * Groq: {@code POST /openai/v1/chat/completions} answers with the words of the last line of the request's last user message;
 * {@code GET /openai/v1/models} lists its models (none: it answers with whatever model is asked for).
 * AssemblyAI: {@code GET /v2/transcript} lists the transcripts made (none). Both take the one key it was started with.
 * mclo.gs: {@code POST /1/log} keeps the log and answers with its id and URL; {@code GET /<id>} (and {@code /1/raw/<id>}) serves it.
 * Discord: {@code POST /api/webhooks/<id>/<token>} keeps the message and prints it as {@code [discord] <content>}.
 * The mod page: {@code GET /modpage/<file>} serves what the page has published, the files in the run folder's
 * {@code modpage/} (its update JSON, {@code update.json}); 404 for one it has not.
 */
public final class LocalServices implements AutoCloseable {
    private static final int MAX_REPLY_WORDS = 8;

    private final HttpServer server;
    private final String groqKey;

    private LocalServices(String groqKey) throws IOException {
        this.groqKey = groqKey;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/openai/v1/chat/completions", this::groqChat);
        handle("/1/log", this::mclogsUpload);
        handle("/", this::mclogsView);
        handle("/api/webhooks/", this::discordWebhook);
        handle("/openai/v1/models", this::groqModels);
        handle("/v2/transcript", this::assemblyAiTranscripts);
        handle("/modpage/", this::modPage);
        server.start();
    }

    /** Starts the server on a free port, accepting {@code groqKey} as Groq's key (and AssemblyAI's). */
    public static LocalServices start(String groqKey) throws IOException {
        return new LocalServices(groqKey);
    }

    /** The base URL, {@code http://127.0.0.1:PORT}. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private interface Handler {
        void handle(HttpExchange exchange, String body) throws IOException;
    }

    private void handle(String path, Handler handler) {
        HttpHandler http = exchange -> {
            try {
                handler.handle(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                send(exchange, 400, error(e.toString()));
            } finally {
                exchange.close();
            }
        };
        server.createContext(path, http);
    }

    /** The reply is the last line of the last user message, less a leading "Name: ", lower case, without punctuation, at most eight words. */
    private void groqChat(HttpExchange exchange, String body) throws IOException {
        if (!("Bearer " + groqKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("Invalid API Key"));
            return;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String last = "";
        for (JsonElement message : request.getAsJsonArray("messages")) {
            if ("user".equals(message.getAsJsonObject().get("role").getAsString())) {
                String content = message.getAsJsonObject().get("content").getAsString().strip();
                last = content.substring(content.lastIndexOf('\n') + 1);
            }
        }
        String words = Arrays.stream(last.replaceFirst("^[^:\\s]+: ", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+"))
                .filter(word -> !word.isEmpty()).limit(MAX_REPLY_WORDS).collect(Collectors.joining(" "));
        JsonObject reply = new JsonObject();
        reply.addProperty("role", "assistant");
        reply.addProperty("content", words);
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", reply);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject response = new JsonObject();
        response.addProperty("object", "chat.completion");
        response.add("model", request.get("model"));
        response.add("choices", choices);
        send(exchange, 200, response);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private final Map<String, String> logs = new ConcurrentHashMap<>();
    private final List<String> webhookMessages = new ArrayList<>();

    /** mclo.gs: keeps the JSON body's {@code content} under a new id, answering as mclo.gs does. */
    private void mclogsUpload(HttpExchange exchange, String body) throws IOException {
        String id = Integer.toString(logs.size() + 1);
        logs.put(id, JsonParser.parseString(body).getAsJsonObject().get("content").getAsString());
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("id", id);
        response.addProperty("url", url() + "/" + id);
        response.addProperty("raw", url() + "/1/raw/" + id);
        send(exchange, 200, response);
    }

    /** mclo.gs: the kept log, as plain text, at the URL the upload answered with. */
    private void mclogsView(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String log = logs.get(path.substring(path.lastIndexOf('/') + 1));
        if (log == null) {
            send(exchange, 404, error("Log not found."));
            return;
        }
        byte[] bytes = log.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Groq's model list, for {@code Authorization: Bearer KEY}: empty, the stand-in has no models of its own. */
    private void groqModels(HttpExchange exchange, String body) throws IOException {
        if (!("Bearer " + groqKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, error("Invalid API Key"));
            return;
        }
        JsonObject list = new JsonObject();
        list.addProperty("object", "list");
        list.add("data", new JsonArray());
        send(exchange, 200, list);
    }

    /** AssemblyAI's transcript list, for {@code authorization: KEY}: empty, the stand-in has made no transcripts. */
    private void assemblyAiTranscripts(HttpExchange exchange, String body) throws IOException {
        if (!groqKey.equals(exchange.getRequestHeaders().getFirst("authorization"))) {
            send(exchange, 401, error("Invalid API key"));
            return;
        }
        JsonObject list = new JsonObject();
        list.add("transcripts", new JsonArray());
        send(exchange, 200, list);
    }

    /** The mod page: a file the run folder's modpage/ holds, 404 when it holds none. */
    private void modPage(HttpExchange exchange, String body) throws IOException {
        java.nio.file.Path file = net.minecraftforge.fml.loading.FMLPaths.GAMEDIR.get().resolve("modpage")
                .resolve(exchange.getRequestURI().getPath().substring("/modpage/".length()));
        if (!java.nio.file.Files.isRegularFile(file)) {
            send(exchange, 404, error("Not found"));
            return;
        }
        byte[] bytes = java.nio.file.Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Discord: the webhook keeps the message's content and prints it; 204 as Discord answers without ?wait=true. */
    private void discordWebhook(HttpExchange exchange, String body) throws IOException {
        String content = JsonParser.parseString(body).getAsJsonObject().get("content").getAsString();
        synchronized (webhookMessages) {
            webhookMessages.add(content);
        }
        System.out.println("[discord] " + content);
        exchange.sendResponseHeaders(204, -1);
    }
}
