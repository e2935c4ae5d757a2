package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Factory that produces a {@link ChatConnection} for a given {@link ModelEndpoint}. Each supported provider
 * plugs in its own implementation via a lambda on the matching {@link AiProviderType} entry.
 *
 */
public interface ConnectionFactory {
    /**
     * Each AiProviderType entry supplies one implementation that resolves its chat path against
     * the endpoint.
     */
    @NotNull
    ChatConnection createConnection(@NotNull ModelEndpoint endpoint, @NotNull ChatTransport httpClient, @NotNull ConnectionOptions options);
}
