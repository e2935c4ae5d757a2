/*
 * Holds an immutable description of one model endpoint and derives what a request needs from it:
 * parsed query parameters, a full request URI from a relative path, and a chat connection built
 * through the provider's factories. equals compares every field while hashCode mixes a subset,
 * which still gives equal endpoints the same hash.
 */
package norterex;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One model at one provider's address: where requests go, with which model, query parameters and
 * extra headers.
 */
public final class ModelEndpoint {
    @NotNull
    private final String id;
    @NotNull
    private final AiProviderType provider;
    @NotNull
    private final URI baseUrl;
    @Nullable
    private final String query;
    @Nullable
    private final String apiKey;
    @NotNull
    private final String model;
    @NotNull
    private final Map<String, String> headers;

    public ModelEndpoint(@NotNull String id, @NotNull AiProviderType provider, @NotNull URI baseUrl, @Nullable String query,
                         @Nullable String apiKey, @NotNull String model, @NotNull Map<String, String> headers) {
        this.id = id;
        this.provider = provider;
        this.baseUrl = baseUrl;
        this.query = query;
        this.apiKey = apiKey;
        this.model = model;
        // Map.copyOf stores an unmodifiable copy, so getHeaders returns a map callers cannot
        // change; it rejects null keys and values.
        this.headers = Map.copyOf(headers);
    }

    @NotNull
    public String getId() {
        return this.id;
    }

    @NotNull
    public AiProviderType getProvider() {
        return this.provider;
    }

    @NotNull
    public URI getBaseUrl() {
        return this.baseUrl;
    }

    @Nullable
    public String getQuery() {
        return this.query;
    }

    @Nullable
    public String getApiKey() {
        return this.apiKey;
    }

    @NotNull
    public String getModel() {
        return this.model;
    }

    @NotNull
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * The query as parameters; "a=1&b=2" gives a=1 and b=2.
     */
    @NotNull
    public Map<String, String> getQueryParams() {
        Map<String, String> params = new LinkedHashMap<>();
        if (this.query == null || this.query.isBlank()) {
            return params;
        }
        // Trims the query, drops one leading question mark, splits on ampersands and skips empty
        // pieces. A piece without = gets an empty value, and both parts are URL-decoded.
        // "?a=1&&b=x%20y&c" gives a=1, b="x y" and c="". A repeated key keeps its last value.
        for (String pair : this.query.trim().replaceFirst("^\\?", "").split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * The path resolved against the base URL, which the setting {@code norterex.ai.baseUrl} may replace.
     */
    @NotNull
    public URI resolve(@NotNull String path) {
        String base = AiSettings.effectiveBaseUrl(this.provider, this.baseUrl).toString();
        // A trailing slash is added before resolving, because URI resolution replaces the last
        // segment. Without it, a base ending in /v1 would lose v1 when "chat/completions" is
        // resolved against it.
        return URI.create(base.endsWith("/") ? base : base + "/").resolve(path);
    }

    /**
     * A connection to this model through the transport, adapted to the provider's way of streaming.
     */
    @NotNull
    public ChatConnection connect(@NotNull ConnectionOptions options, @NotNull ChatTransport client) {
        // The provider supplies both the panel factory that wraps the transport and the connection
        // factory, which receives this endpoint, that panel and the options.
        return this.provider.connectionFactory.createConnection(this, this.provider.getPanelFactory().create(client), options);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelEndpoint other && this.id.equals(other.id) && this.provider == other.provider && this.baseUrl.equals(other.baseUrl)
          && Objects.equals(this.query, other.query) && Objects.equals(this.apiKey, other.apiKey) && this.model.equals(other.model)
          && this.headers.equals(other.headers);
    }

    @Override
    public int hashCode() {
        // Leaves out apiKey and headers; endpoints that equals accepts still hash alike.
        return Objects.hash(this.id, this.provider, this.baseUrl, this.query, this.model);
    }

    @Override
    public String toString() {
        return this.id + " (" + this.model + " at " + this.baseUrl + ")";
    }
}
