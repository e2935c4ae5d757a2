/*
 * Sends one message to an Ollama chat endpoint and passes each streamed piece of reply text to the
 * consumer as it arrives. The body reuses OpenAiChatConnection.messages for the system and user
 * messages and is posted by HttpChatTransport, whose lines are read one by one until a line says
 * done or the stream ends.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;

/**
 * A model of an Ollama server ({@code api/chat}), which streams one JSON object per line; the last
 * one says {@code "done": true}. Ollama takes no credentials, so the connection posts directly.
 */
public class OllamaChatConnection implements ChatConnection {
    @NotNull
    private final URI uri;
    @NotNull
    private final String model;
    @NotNull
    private final ConnectionOptions options;

    public OllamaChatConnection(@NotNull URI uri, @NotNull String model, @NotNull ConnectionOptions options) {
        this.uri = uri;
        this.model = model;
        this.options = options;
    }

    @Override
    public void send(@NotNull String message, @NotNull Consumer<String> chunks) throws IOException, CancelException {
        JsonObject body = new JsonObject();
        body.addProperty("model", this.model);
        body.addProperty("stream", true);
        body.add("messages", OpenAiChatConnection.messages(this.options.systemPrompt(), message));
        Log.logger.debug(this.options.purpose() + ": " + this.model + " at " + this.uri);
        // Try-with-resources closes the line stream also when a line fails or the loop breaks
        // early.
        try (Stream<String> lines = HttpChatTransport.post(this.uri, Map.of("Accept", "application/x-ndjson"), body.toString())) {
            for (Iterator<String> it = lines.iterator(); it.hasNext(); ) {
                String line = it.next();
                // Checking the interrupt flag before each line lets a cancelled thread stop
                // between chunks; the flag is left set.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancelException("Cancelled");
                }
                // Blank lines hold no object and are skipped.
                if (line.isBlank()) {
                    continue;
                }
                JsonObject json;
                try {
                    json = JsonParser.parseString(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new IOException("Malformed reply: " + line);
                }
                if (json.has("error")) {
                    throw new IOException(json.get("error").getAsString());
                }
                JsonObject reply = json.getAsJsonObject("message");
                // Empty pieces are not passed on, so the consumer sees only non-empty text.
                if (reply != null && reply.has("content") && !reply.get("content").getAsString().isEmpty()) {
                    chunks.accept(reply.get("content").getAsString());
                }
                // The final object can still carry content, which is delivered above before the
                // loop stops.
                if (json.has("done") && json.get("done").getAsBoolean()) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            // The post was interrupted: the flag is set again before reporting cancellation.
            Thread.currentThread().interrupt();
            throw new CancelException("Cancelled");
        }
    }
}
