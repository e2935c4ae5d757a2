/*
 * Sends one message to an OpenAI-compatible chat completions endpoint and streams the reply to a
 * consumer through ChatSession.exchange. The endpoint gets the configured query parameters added
 * by ChatSession.withQuery, and no extra headers are passed. The static helpers build the messages
 * array that OllamaChatConnection also uses.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An OpenAI-compatible chat model ({@code chat/completions}), streamed; the session's transport
 * turns the stream into text chunks.
 */
public class OpenAiChatConnection implements ChatConnection {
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

    public OpenAiChatConnection(@NotNull URI uri, @NotNull ChatSessionHandle sessions, @NotNull String model, @NotNull Map<String, String> queryParams,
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
        body.addProperty("stream", true);
        body.add("messages", messages(this.options.systemPrompt(), message));
        Log.logger.debug(this.options.purpose() + ": " + this.model + " at " + this.uri);
        // Reading the stream and turning it into chunks is left to ChatSession.exchange with the
        // session handle.
        ChatSession.exchange(this.sessions, ChatSession.withQuery(this.uri, this.queryParams), Map.of(), body.toString(), chunks);
    }

    /**
     * The system prompt (if any) and the user's message, in the form OpenAI and Ollama share.
     */
    @NotNull
    static JsonArray messages(@Nullable String systemPrompt, @NotNull String message) {
        JsonArray messages = new JsonArray();
        // Without a system prompt the array holds only the user message; with one, the system
        // message comes first, e.g. system then user.
        if (systemPrompt != null) {
            messages.add(message("system", systemPrompt));
        }
        messages.add(message("user", message));
        return messages;
    }

    @NotNull
    static JsonObject message(@NotNull String role, @NotNull String content) {
        // Each message is an object with role and content, e.g. role user with content hi.
        JsonObject json = new JsonObject();
        json.addProperty("role", role);
        json.addProperty("content", content);
        return json;
    }
}
