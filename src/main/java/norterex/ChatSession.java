/*
 * Carries the state of one chat request: its endpoint, headers, target URI and the reply stream
 * the transport fills in. exchange drives one request: it opens a session through a
 * ChatSessionHandle, sets target and headers, sends the body, forwards each reply element to a
 * consumer and closes the session whatever happens. withQuery builds target URIs with encoded
 * query parameters.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One request to an endpoint and its streamed reply, read element by element.
 */
public final class ChatSession {
    @NotNull
    private final ModelEndpoint endpoint;
    /**
     * Starts as a copy of the endpoint's headers; exchange adds request headers on top, replacing
     * equal keys and keeping insertion order.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    @Nullable
    private URI target;
    /**
     * Set by the transport on send; close is a no-op while it is null.
     */
    @Nullable
    private Stream<String> reply;

    public ChatSession(@NotNull ModelEndpoint endpoint) {
        this.endpoint = endpoint;
        this.headers.putAll(endpoint.getHeaders());
    }

    @NotNull
    public ModelEndpoint getEndpoint() {
        return this.endpoint;
    }

    @NotNull
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @NotNull
    public URI getTarget() {
        return Checks.check(this.target);
    }

    @NotNull
    public Stream<String> getReply() {
        return Checks.check(this.reply);
    }

    public void setReply(@NotNull Stream<String> reply) {
        this.reply = reply;
    }

    void close() {
        if (this.reply != null) {
            this.reply.close();
        }
    }

    /**
     * Sends the body to the target through a new session of the handle and passes each element of
     * the reply on; the session is closed in every case.
     */
    static void exchange(@NotNull ChatSessionHandle sessions, @NotNull URI target, @NotNull Map<String, String> headers, @NotNull String body,
                         @NotNull Consumer<String> onReply) throws IOException, CancelException {
        ChatSession session = sessions.openSession();
        try {
            session.target = target;
            session.headers.putAll(headers);
            sessions.sendMessage(session, body);
            // Interruption is checked before each element is passed on, so a cancelled thread
            // stops at the next element with CancelException.
            for (Iterator<String> it = session.getReply().iterator(); it.hasNext(); ) {
                String element = it.next();
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancelException("Cancelled");
                }
                onReply.accept(element);
            }
        } catch (UncheckedIOException e) {
            // A transport read failure surfaces as the IOException it wraps.
            throw e.getCause();
        } catch (CancellationException e) {
            throw new CancelException(e.getMessage());
        } finally {
            // Runs on success, cancellation and failure alike, so every opened session is closed.
            sessions.closeSession(session);
        }
    }

    @NotNull
    static URI withQuery(@NotNull URI uri, @NotNull Map<String, String> params) {
        if (params.isEmpty()) {
            return uri;
        }
        // Keys and values are URL-encoded as UTF-8 and joined in the map's iteration order, so {q:
        // "a b"} gives q=a+b.
        String query = params.entrySet().stream()
          .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
          .collect(Collectors.joining("&"));
        // Adds the query after "?" when the URI has none, otherwise after "&", so /v1?x=1 with {q:
        // "a"} becomes /v1?x=1&q=a.
        return URI.create(uri + (uri.getRawQuery() == null ? "?" : "&") + query);
    }
}
