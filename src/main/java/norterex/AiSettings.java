package norterex;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored AI configuration: one {@code [norterex-ai-llm "<id>"]} section per endpoint in the
 * program's settings file ({@link Preferences}), written when the connection test of the setup succeeds
 * and read by the AI features.
 * <p>
 * The system property {@value #BASE_URL_PROPERTY} replaces the fixed address of every hosted provider
 * (for instance with the local stand-in's {@code http://localhost:8765/}).
 */
public final class AiSettings {
    public static final String SECTION = "norterex-ai-llm";
    public static final String BASE_URL_PROPERTY = "norterex.ai.baseUrl";
    private static final String REASONING = "reasoning";

    @NotNull
    private final Path configDir;

    public AiSettings(@NotNull Path configDir) {
        this.configDir = configDir;
    }

    @NotNull
    public Path getConfigDir() {
        return this.configDir;
    }

    /**
     * The stored configuration, or null when there is none or it can't be read.
     */
    @Nullable
    public ProviderConfiguration load() {
        Config config = new Preferences(this.configDir).config();
        ModelEndpoint endpoint = null;
        ModelEndpoint reasoning = null;
        boolean enabled = false;
        try {
            for (String id : config.getSubsections(SECTION)) {
                ModelEndpoint read = readEndpoint(config, id);
                if (REASONING.equals(config.getString(SECTION, id, "role"))) {
                    reasoning = read;
                } else if (endpoint == null) {
                    endpoint = read;
                    enabled = config.getBoolean(SECTION, id, "enabled", false);
                }
            }
        } catch (InvalidConfigException | IllegalArgumentException e) {
            Log.logger.warn("Can't read the AI configuration in " + this.configDir.resolve(Preferences.FILE_NAME) + ": " + e.getMessage());
            return null;
        }
        return endpoint == null ? null : new ProviderConfiguration(endpoint, reasoning, enabled);
    }

    /**
     * Replaces the stored endpoints with the configuration's.
     */
    public void store(@NotNull ProviderConfiguration config) throws IOException {
        Preferences preferences = new Preferences(this.configDir);
        Config settings = preferences.config();
        for (String id : settings.getSubsections(SECTION)) {
            settings.unsetSection(SECTION, id);
        }
        writeEndpoint(settings, config.getEndpoint(), "standard");
        settings.setBoolean(SECTION, config.getEndpoint().getId(), "enabled", config.isEnabled());
        if (config.getReasoningEndpoint() != null) {
            writeEndpoint(settings, config.getReasoningEndpoint(), REASONING);
        }
        preferences.save();
    }

    /**
     * The transport the AI features send their prompts through, with the credentials of the settings.
     */
    @NotNull
    public ChatTransport createTransport() {
        return new HttpChatTransport(new Preferences(this.configDir));
    }

    /**
     * The setting's address in place of the provider's fixed one; an address the user entered stays.
     */
    @NotNull
    static URI effectiveBaseUrl(@NotNull AiProviderType provider, @NotNull URI baseUrl) {
        String override = System.getProperty(BASE_URL_PROPERTY);
        if (override == null || override.isBlank() || !baseUrl.equals(provider.getBaseUrl())) {
            return baseUrl;
        }
        return URI.create(override.trim());
    }

    private static void writeEndpoint(@NotNull Config config, @NotNull ModelEndpoint endpoint, @NotNull String role) {
        String id = endpoint.getId();
        config.setString(SECTION, id, "type", endpoint.getProvider().getId());
        config.setString(SECTION, id, "url", endpoint.getBaseUrl().toString());
        config.setString(SECTION, id, "model", endpoint.getModel());
        config.setString(SECTION, id, "role", role);
        if (endpoint.getQuery() != null && !endpoint.getQuery().isEmpty()) {
            config.setString(SECTION, id, "query", endpoint.getQuery());
        }
        if (endpoint.getApiKey() != null) {
            config.setString(SECTION, id, "apiKey", endpoint.getApiKey());
        }
        List<String> headers = new ArrayList<>();
        endpoint.getHeaders().forEach((name, value) -> headers.add(name + ": " + value));
        if (!headers.isEmpty()) {
            config.setStringList(SECTION, id, "header", headers);
        }
    }

    @NotNull
    private static ModelEndpoint readEndpoint(@NotNull Config config, @NotNull String id) throws InvalidConfigException {
        AiProviderType type = AiProviderType.fromId(config.getString(SECTION, id, "type"));
        String url = config.getString(SECTION, id, "url");
        String model = config.getString(SECTION, id, "model");
        if (url == null || model == null) {
            throw new InvalidConfigException(SECTION + " '" + id + "' needs 'url' and 'model'");
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (String header : config.getStringList(SECTION, id, "header")) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        return new ModelEndpoint(id, type, URI.create(url), config.getString(SECTION, id, "query"), config.getString(SECTION, id, "apiKey"), model, headers);
    }
}
