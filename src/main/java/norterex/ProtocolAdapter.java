/*
 * Wraps another ChatTransport and rewrites the replies it streams. open and close pass straight
 * through. send lets the wrapped transport send, then replaces the session's reply with one that
 * maps every chunk through deltaText and drops the null results.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the chunks of an OpenAI-compatible chat stream: the reply becomes the text each chunk adds
 * ({@code choices[0].delta.content}); an error object ends it with an exception.
 */
public class ProtocolAdapter implements ChatTransport {
    @NotNull
    private final ChatTransport decoder;

    public ProtocolAdapter(@NotNull ChatTransport decoder) {
        this.decoder = decoder;
    }

    @NotNull
    @Override
    public ChatSession open(@NotNull ModelEndpoint endpoint) {
        return this.decoder.open(endpoint);
    }

    @Override
    public void send(@NotNull ChatSession session, @Nullable String message) {
        this.decoder.send(session, message);
        // The mapping is applied after the wrapped send returns; chunks for which deltaText gives
        // null, such as those without content, are filtered out.
        session.setReply(session.getReply().map(ProtocolAdapter::deltaText).filter(Objects::nonNull));
    }

    @Override
    public void close(@NotNull ChatSession session) {
        this.decoder.close(session);
    }

    @Nullable
    static String deltaText(@NotNull String chunk) {
        JsonObject json;
        try {
            json = JsonParser.parseString(chunk).getAsJsonObject();
        } catch (RuntimeException e) {
            // Any parse failure, including JSON that is not an object, is rethrown as an
            // UncheckedIOException that carries the raw chunk.
            throw new UncheckedIOException(new IOException("Malformed reply: " + chunk));
        }
        if (json.has("error")) {
            JsonElement error = json.get("error");
            // Uses the error object's message field when it has one; otherwise the whole error
            // element is used as JSON text.
            String message = error.isJsonObject() && error.getAsJsonObject().has("message") ? error.getAsJsonObject().get("message").getAsString() : error.toString();
            throw new UncheckedIOException(new IOException(message));
        }
        if (!json.has("choices") || json.getAsJsonArray("choices").isEmpty()) {
            return null;
        }
        JsonObject choice = json.getAsJsonArray("choices").get(0).getAsJsonObject();
        // Falls back to a "message" object, as in a non-streamed reply, when the choice has no
        // "delta".
        JsonElement delta = choice.has("delta") ? choice.get("delta") : choice.get("message");
        if (delta == null || !delta.isJsonObject()) {
            return null;
        }
        JsonElement content = delta.getAsJsonObject().get("content");
        // Missing, JSON-null or empty content yields null, so that chunk adds no text.
        return content == null || content.isJsonNull() || content.getAsString().isEmpty() ? null : content.getAsString();
    }
}
