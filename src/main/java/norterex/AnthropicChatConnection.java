/*
 * Sends one user message to an Anthropic messages endpoint with streaming on and passes the reply
 * text to the caller piece by piece. send builds the JSON body (model, max_tokens, stream, an
 * optional system prompt and the messages) and gives it to ChatSession.exchange, which passes each
 * line of the reply to eventText. eventText returns the text of a content_block_delta event and
 * null for any other line. For a malformed line or an error event it throws UncheckedIOException,
 * which leaves send through the line callback.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Anthropic model ({@code messages}), streamed as server-sent events, which this connection
 * reads itself: the text of each {@code content_block_delta}; an {@code error} event fails.
 */
public class AnthropicChatConnection implements ChatConnection {
    /**
     * Sent as the anthropic-version header that the API expects.
     */
    static final String API_VERSION = "2023-06-01";
    /**
     * Sent as max_tokens, the upper limit on the length of the model's reply.
     */
    private static final int MAX_TOKENS = 4096;

    @NotNull
    private final URI uri;
    @NotNull
    private final ChatSessionHandle sessions;
    @NotNull
    private final String model;
    @NotNull
    private final Map<String, String> queryParams;
    @NotNull
    private final ConnectionOptions options;

    public AnthropicChatConnection(@NotNull URI uri, @NotNull ChatSessionHandle sessions, @NotNull String model, @NotNull Map<String, String> queryParams,
                                   @NotNull ConnectionOptions options) {
        this.uri = uri;
        this.sessions = sessions;
        this.model = model;
        this.queryParams = queryParams;
        this.options = options;
    }

    @Override
    public void send(@NotNull String message, @NotNull Consumer<String> chunks) throws IOException, CancelException {
        JsonObject body = new JsonObject();
        body.addProperty("model", this.model);
        body.addProperty("max_tokens", MAX_TOKENS);
        body.addProperty("stream", true);
        // Without a system prompt the "system" field is left out.
        if (this.options.systemPrompt() != null) {
            body.addProperty("system", this.options.systemPrompt());
        }
        body.add("messages", OpenAiChatConnection.messages(null, message));
        Log.logger.debug(this.options.purpose() + ": " + this.model + " at " + this.uri);
        Map<String, String> headers = Map.of("anthropic-version", API_VERSION, "Accept", "text/event-stream");
        ChatSession.exchange(this.sessions, ChatSession.withQuery(this.uri, this.queryParams), headers, body.toString(), line -> {
            String text = eventText(line);
            // A null result means the line carried no text, so nothing reaches chunks.
            if (text != null) {
                chunks.accept(text);
            }
        });
    }

    @Nullable
    static String eventText(@NotNull String line) {
        // Only server-sent-event "data:" lines carry JSON; "event:" lines, blank lines and others
        // are skipped.
        if (!line.startsWith("data:")) {
            return null;
        }
        JsonObject event;
        try {
            // Cutting the five characters of "data:" leaves the JSON, with any leading space
            // ignored by the parser. For example, "data: {\"type\":\"ping\"}" yields type ping and
            // then null.
            event = JsonParser.parseString(line.substring(5)).getAsJsonObject();
        } catch (RuntimeException e) {
            // Input that is not JSON, or JSON that is not an object, is wrapped unchecked because
            // the line callback cannot throw IOException.
            throw new UncheckedIOException(new IOException("Malformed reply: " + line));
        }
        // An event without a type compares as "" and so yields null.
        String type = event.has("type") ? event.get("type").getAsString() : "";
        if (type.equals("error")) {
            JsonObject error = event.getAsJsonObject("error");
            // The message comes from error.message when present, or else the whole event is used
            // as the message.
            throw new UncheckedIOException(new IOException(error != null && error.has("message") ? error.get("message").getAsString() : event.toString()));
        }
        if (type.equals("content_block_delta")) {
            JsonObject delta = event.getAsJsonObject("delta");
            // A delta without text yields null.
            if (delta != null && delta.has("text")) {
                return delta.get("text").getAsString();
            }
        }
        return null;
    }
}
