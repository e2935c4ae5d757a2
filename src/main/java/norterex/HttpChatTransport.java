/*
 * Chat transport over java.net.http. open builds a ChatSession and adds the endpoint's key as a
 * header; send posts the message to the session's target and stores the reply's line stream in the
 * session; close closes the session. One shared client, fixed to HTTP/1.1 with a 15-second connect
 * timeout, serves every session. In send, I/O failures surface as UncheckedIOException, and an
 * interrupt restores the thread's interrupt flag and becomes a CancellationException.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plain transport: POSTs JSON over HTTP (java.net.http) with the endpoint's credentials and
 * hands the reply on line by line as it arrives.
 */
class HttpChatTransport implements ChatTransport {
    private static final HttpClient HTTP = HttpClient.newBuilder()
      .version(HttpClient.Version.HTTP_1_1)
      .connectTimeout(Duration.ofSeconds(15))
      .build();

    @NotNull
    private final Preferences preferences;

    HttpChatTransport(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    @Override
    public ChatSession open(@NotNull ModelEndpoint endpoint) {
        ChatSession session = new ChatSession(endpoint);
        String key = apiKey(this.preferences, endpoint);
        if (key != null) {
            // Anthropic takes the key in x-api-key; every other provider gets it as a bearer token
            // in Authorization. Without a key, no auth header is added.
            if (endpoint.getProvider() == AiProviderType.ANTHROPIC) {
                session.getHeaders().put("x-api-key", key);
            } else {
                session.getHeaders().put("Authorization", "Bearer " + key);
            }
        }
        return session;
    }

    @Override
    public void send(@NotNull ChatSession session, @Nullable String message) {
        try {
            session.setReply(post(session.getTarget(), session.getHeaders(), message));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("Cancelled");
        }
    }

    @Override
    public void close(@NotNull ChatSession session) {
        session.close();
    }

    /**
     * The endpoint's own key, else the setting {@code ai.apiKey.<provider>}. GitHub Models take the
     * token of the GitHub sign-in, which here is the setting {@code github.token}.
     */
    @Nullable
    static String apiKey(@NotNull Preferences preferences, @NotNull ModelEndpoint endpoint) {
        if (endpoint.getApiKey() != null) {
            return endpoint.getApiKey();
        }
        if (endpoint.getProvider() == AiProviderType.GITHUB) {
            return preferences.get("github.token");
        }
        return preferences.get("ai.apiKey." + endpoint.getProvider().getId());
    }

    /**
     * The reply's lines, read lazily; an error status becomes an IOException with the server's text.
     */
    @NotNull
    static Stream<String> post(@NotNull URI uri, @NotNull Map<String, String> headers, @Nullable String body) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri)
          .timeout(Duration.ofMinutes(2))
          .header("Content-Type", "application/json")
          .POST(body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // Each session header, such as the auth header set in open, is added to the request.
        headers.forEach(request::header);
        HttpResponse<Stream<String>> response;
        try {
            // ofLines gives the body as a lazy stream, so lines can be consumed as the server
            // sends them; on success the caller receives the open stream.
            response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofLines());
        } catch (IOException e) {
            // Connection errors are wrapped with the URI; a null message falls back to the
            // exception's class name.
            throw new IOException("No connection to " + uri + ": " + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()), e);
        }
        // Any status of 300 or above, redirects included, counts as an error. The whole body is
        // read and closed so it can be quoted, e.g. "HTTP 401 from <uri>: <text>"; a blank body
        // adds nothing.
        if (response.statusCode() >= 300) {
            String text;
            try (Stream<String> lines = response.body()) {
                text = lines.collect(Collectors.joining("\n"));
            }
            throw new IOException("HTTP " + response.statusCode() + " from " + uri + (text.isBlank() ? "" : ": " + text));
        }
        return response.body();
    }
}
