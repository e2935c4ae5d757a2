/*
 * STAND-IN, not a language model and not any provider's server: a small HTTP server on this machine that
 * answers the chat requests of the program's AI connections in each provider's wire format, so runs and
 * tests need no outside service. Its reply is computed from the request: for a prompt holding a unified
 * diff it names the changed files and counts the added and removed lines, otherwise it echoes the message.
 *
 *   OpenAI, Mistral, GitHub Models, Custom:  POST .../chat/completions  (server-sent events)
 *   Anthropic:                               POST .../messages          (server-sent events)
 *   Ollama:                                  POST .../api/chat          (one JSON object per line)
 *
 * Start: java -cp <classes> stubs.LlmStandIn [port]   (port 8765 if none; 0 picks a free one)
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LlmStandIn {
    private final HttpServer server;

    private LlmStandIn(HttpServer server) {
        this.server = server;
    }

    public static LlmStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(task -> Thread.ofPlatform().daemon().unstarted(task)));
        server.createContext("/", LlmStandIn::handle);
        server.start();
        return new LlmStandIn(server);
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public URI getBaseUrl() {
        return URI.create("http://localhost:" + getPort() + "/");
    }

    public void stop() {
        this.server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LlmStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("LLM stand-in listening on " + standIn.getBaseUrl()
                             + " (chat/completions, messages, api/chat); start the program with -Dnorterex.ai.baseUrl=" + standIn.getBaseUrl());
    }

    /**
     * Request headers are ignored here, API keys included, apart from Anthropic's version header;
     * the real OpenAI, Mistral and Anthropic APIs reject a request without a valid key with status
     * 401.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            if (!exchange.getRequestMethod().equals("POST")) {
                error(exchange, 405, "Only POST is served");
                return;
            }
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                error(exchange, 400, "The body is no JSON object");
                return;
            }
            String model = request.has("model") ? request.get("model").getAsString() : "";
            String message = lastUserText(request);
            if (model.isBlank() || message == null) {
                error(exchange, 400, "'model' and a user message are required");
                return;
            }
            // Only the last user message shapes the answer; system prompts, earlier turns and
            // options such as temperature change nothing, unlike a real model.
            String reply = reply(message, model);
            System.out.println("stand-in: " + path + " model '" + model + "' -> " + reply.lines().findFirst().orElse(""));
            // Each endpoint streams its answer whatever the request's "stream" field says, whereas
            // OpenAI and Anthropic send one JSON body unless streaming is asked for, and Ollama
            // sends a single object when it is set to false.
            if (path.endsWith("/chat/completions")) {
                openAi(exchange, model, reply);
            } else if (path.endsWith("/messages")) {
                if (exchange.getRequestHeaders().getFirst("anthropic-version") == null || !request.has("max_tokens")) {
                    error(exchange, 400, "'anthropic-version' header and 'max_tokens' are required");
                    return;
                }
                anthropic(exchange, model, reply);
            } else if (path.endsWith("/api/chat")) {
                ollama(exchange, model, reply);
            } else {
                error(exchange, 404, "No chat endpoint at " + path);
            }
        }
    }

    private static void openAi(HttpExchange exchange, String model, String reply) throws IOException {
        String id = "chatcmpl-" + Long.toHexString(System.nanoTime());
        long created = Instant.now().getEpochSecond();
        OutputStream out = stream(exchange, "text/event-stream");
        List<String> chunks = chunks(reply);
        chunks.add(0, null);
        chunks.add(null);
        for (int i = 0; i < chunks.size(); i++) {
            JsonObject delta = new JsonObject();
            if (i == 0) {
                delta.addProperty("role", "assistant");
            } else if (chunks.get(i) != null) {
                delta.addProperty("content", chunks.get(i));
            }
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("delta", delta);
            choice.addProperty("finish_reason", i == chunks.size() - 1 ? "stop" : null);
            JsonObject chunk = object("id", id);
            chunk.addProperty("object", "chat.completion.chunk");
            chunk.addProperty("created", created);
            chunk.addProperty("model", model);
            chunk.add("choices", array(choice));
            write(out, "data: " + chunk + "\n\n");
        }
        write(out, "data: [DONE]\n\n");
    }

    private static void anthropic(HttpExchange exchange, String model, String reply) throws IOException {
        String id = "msg_" + Long.toHexString(System.nanoTime());
        JsonObject message = object("id", id);
        message.addProperty("type", "message");
        message.addProperty("role", "assistant");
        message.addProperty("model", model);
        message.add("content", new JsonArray());
        OutputStream out = stream(exchange, "text/event-stream");
        JsonObject start = object("type", "message_start");
        start.add("message", message);
        event(out, start);
        JsonObject block = object("type", "content_block_start");
        block.addProperty("index", 0);
        JsonObject emptyText = object("type", "text");
        emptyText.addProperty("text", "");
        block.add("content_block", emptyText);
        event(out, block);
        for (String chunk : chunks(reply)) {
            JsonObject delta = object("type", "text_delta");
            delta.addProperty("text", chunk);
            JsonObject event = object("type", "content_block_delta");
            event.addProperty("index", 0);
            event.add("delta", delta);
            event(out, event);
        }
        JsonObject stop = object("type", "content_block_stop");
        stop.addProperty("index", 0);
        event(out, stop);
        // Neither message_start nor message_delta carries usage token counts here, though
        // Anthropic's events do.
        JsonObject messageDelta = object("type", "message_delta");
        messageDelta.add("delta", object("stop_reason", "end_turn"));
        event(out, messageDelta);
        event(out, object("type", "message_stop"));
    }

    private static void ollama(HttpExchange exchange, String model, String reply) throws IOException {
        OutputStream out = stream(exchange, "application/x-ndjson");
        for (String chunk : chunks(reply)) {
            write(out, ollamaLine(model, chunk, false) + "\n");
        }
        // This closing line lacks the timing and token count fields that Ollama puts on its done
        // line.
        write(out, ollamaLine(model, "", true) + "\n");
    }

    private static JsonObject ollamaLine(String model, String content, boolean done) {
        JsonObject message = object("role", "assistant");
        message.addProperty("content", content);
        JsonObject line = object("model", model);
        line.addProperty("created_at", Instant.now().toString());
        line.add("message", message);
        line.addProperty("done", done);
        if (done) {
            line.addProperty("done_reason", "stop");
        }
        return line;
    }

    /**
     * For a unified diff: a summary line naming the changed files, then the counts of added and removed
     * lines. For any other message: a greeting that echoes it.
     */
    static String reply(String message, String model) {
        Set<String> files = new LinkedHashSet<>();
        int added = 0;
        int removed = 0;
        String[] lines = message.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("diff --git ")) {
                int b = line.lastIndexOf(" b/");
                if (b > 0) {
                    files.add(line.substring(b + 3));
                }
            } else if (line.startsWith("--- ") && i + 1 < lines.length && lines[i + 1].startsWith("+++ ")) {
                String newName = lines[i + 1].substring(4).trim();
                String oldName = line.substring(4).trim();
                String name = newName.equals("/dev/null") ? oldName : newName;
                files.add(name.startsWith("a/") || name.startsWith("b/") ? name.substring(2) : name);
                i++;
            } else if (line.startsWith("+") && !files.isEmpty()) {
                added++;
            } else if (line.startsWith("-") && !files.isEmpty()) {
                removed++;
            }
        }
        if (!files.isEmpty()) {
            return "Update " + String.join(", ", files) + "\n\n" + files.size() + (files.size() == 1 ? " file" : " files") + " changed: "
                   + added + " added, " + removed + " removed lines.";
        }
        String said = message.strip();
        return "Hello from the stand-in of '" + model + "'! You said: \"" + (said.length() > 200 ? said.substring(0, 200) + "..." : said) + "\"";
    }

    private static String lastUserText(JsonObject request) {
        if (!request.has("messages") || !request.get("messages").isJsonArray()) {
            return null;
        }
        String text = null;
        for (JsonElement element : request.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (!message.has("role") || !message.get("role").getAsString().equals("user") || !message.has("content")) {
                continue;
            }
            JsonElement content = message.get("content");
            if (content.isJsonPrimitive()) {
                text = content.getAsString();
            } else if (content.isJsonArray()) {
                StringBuilder parts = new StringBuilder();
                for (JsonElement part : content.getAsJsonArray()) {
                    if (part.isJsonObject() && part.getAsJsonObject().has("text")) {
                        parts.append(part.getAsJsonObject().get("text").getAsString());
                    }
                }
                text = parts.toString();
            }
        }
        return text;
    }

    /** The reply cut after each run of spaces, so the words arrive one by one. */
    private static List<String> chunks(String reply) {
        return new ArrayList<>(List.of(reply.split("(?<=\\s)(?=\\S)")));
    }

    private static JsonObject object(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static void event(OutputStream out, JsonObject data) throws IOException {
        write(out, "event: " + data.get("type").getAsString() + "\ndata: " + data + "\n\n");
    }

    private static OutputStream stream(HttpExchange exchange, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, 0);
        return exchange.getResponseBody();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Every endpoint gets this OpenAI-shaped error body, whereas Anthropic wraps errors in an
     * object of type "error" and Ollama answers with a plain "error" string.
     */
    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = object("message", message);
        error.addProperty("type", "invalid_request_error");
        JsonObject body = new JsonObject();
        body.add("error", error);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
