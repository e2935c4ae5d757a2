/*
 * Describes each supported LLM provider by a string id, optional default and reasoning model
 * names, an optional base URL, a factory that builds a ChatConnection for a ModelEndpoint, and a
 * second one-argument factory. fromId turns a configured id back into an entry. The hosted entries
 * resolve a provider-specific path against the endpoint and pass a ProviderSession from
 * createSession to their connection. OLLAMA builds its connection from the resolved path, model
 * and options alone.
 */
package norterex;

import java.net.URI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of the supported configurations for LLMs.
 *
 */
public enum AiProviderType {
    /**
     * ANTHROPIC posts to "messages". Its second factory returns its argument unchanged, while
     * GITHUB, MISTRAL and OPENAI wrap it in a ProtocolAdapter over a StreamDecoder.
     */
    ANTHROPIC("anthropic", "claude-sonnet-4-20250514", "claude-opus-4-20250514", URI.create("https://api.anthropic.com/v1/"),
      (config, client, options) -> new AnthropicChatConnection(config.resolve("messages"), createSession(config, client), config.getModel(), config.getQueryParams(), options),
      (client) -> client),
    /**
     * GITHUB has no default models, so GenericProvider cannot use it; GitHubProvider names its
     * model itself.
     */
    GITHUB("github", null, null, URI.create("https://models.github.ai/inference/"),
      (config, client, options) -> new OpenAiChatConnection(config.resolve("chat/completions"), createSession(config, client), config.getModel(), config.getQueryParams(), options),
      (client) -> new ProtocolAdapter(new StreamDecoder(client))),
    MISTRAL("mistral", "mistral-small-2506", "magistral-small-2506", URI.create("https://api.mistral.ai/v1/"),
      (config, client, options) -> new MistralChatConnection(config.resolve("chat/completions"), createSession(config, client), config.getModel(), config.getQueryParams(), options),
      (client) -> new ProtocolAdapter(new StreamDecoder(client))),
    /**
     * OLLAMA has no base URL, so the URL must come from the user's endpoint. Its connection gets
     * neither query params nor a session handle.
     */
    OLLAMA("ollama", null, null, null,
      (config, client, options) -> new OllamaChatConnection(config.resolve("api/chat"), config.getModel(), options),
      (client) -> OllamaAdapter.adapt(client)),
    OPENAI("openai", "gpt-4.1", "o4-mini", URI.create("https://api.openai.com/v1/"),
      (config, client, options) -> new OpenAiChatConnection(config.resolve("chat/completions"), createSession(config, client), config.getModel(), config.getQueryParams(), options),
      (client) -> new ProtocolAdapter(new StreamDecoder(client)));

    final String id;
    @Nullable
    private final String defaultModel;
    @Nullable
    private final String reasoningModel;
    @Nullable
    private final URI baseUrl;
    final ConnectionFactory connectionFactory;
    private final ProviderPanelFactory panelFactory;

    /**
     * Does a linear, case-sensitive scan of the ids. A null or unknown id such as "Mistral"
     * matches nothing and ends in InvalidConfigException.
     */
    public static AiProviderType fromId(@Nullable String id) throws InvalidConfigException {
        for (AiProviderType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }

        throw new InvalidConfigException("Invalid norterex-ai-llm type '" + id + "'");
    }

    AiProviderType(String id, @Nullable String defaultModel, @Nullable String reasoningModel, @Nullable URI baseUrl, ConnectionFactory connectionFactory, ProviderPanelFactory panelFactory) {
        // Checks that each base URL is absent or ends in "/". Under standard URI resolution, a
        // base without it would lose its last segment, such as "v1", when "chat/completions" is
        // resolved.
        Checks.check(baseUrl == null || baseUrl.toString().endsWith("/"));

        this.id = id;
        this.defaultModel = defaultModel;
        this.reasoningModel = reasoningModel;
        this.baseUrl = baseUrl;
        this.connectionFactory = connectionFactory;
        this.panelFactory = panelFactory;
    }

    public String getId() {
        return this.id;
    }

    @Nullable
    public String getDefaultModel() {
        return this.defaultModel;
    }

    @Nullable
    public String getReasoningModel() {
        return this.reasoningModel;
    }

    @Nullable
    public URI getBaseUrl() {
        return this.baseUrl;
    }

    public ProviderPanelFactory getPanelFactory() {
        return this.panelFactory;
    }

    /**
     * Binds the transport to this endpoint; ProviderSession forwards open, send and close to the
     * transport.
     */
    private static ChatSessionHandle createSession(@NotNull ModelEndpoint config, @NotNull ChatTransport client) {
        return new ProviderSession(client, config);
    }
}
