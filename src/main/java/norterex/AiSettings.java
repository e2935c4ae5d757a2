package norterex;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored AI configuration: {@value #FILE_NAME} in the configuration directory, written when the
 * connection test of the setup succeeds and read by the AI jobs.
 * <p>
 * The system property {@value #BASE_URL_PROPERTY} replaces the fixed address of every hosted provider
 * (for instance with the local stand-in's {@code http://localhost:8765/}).
 */
public final class AiSettings {
    public static final String FILE_NAME = "ai-provider.json";
    public static final String BASE_URL_PROPERTY = "norterex.ai.baseUrl";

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
        Path file = this.configDir.resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement reasoning = json.get("reasoningEndpoint");
            return new ProviderConfiguration(readEndpoint(json.getAsJsonObject("endpoint")),
                                             reasoning == null || reasoning.isJsonNull() ? null : readEndpoint(reasoning.getAsJsonObject()),
                                             json.get("enabled").getAsBoolean());
        } catch (IOException | InvalidConfigException | RuntimeException e) {
            Log.logger.warn("Can't read the AI configuration " + file + ": " + e.getMessage());
            return null;
        }
    }

    public void store(@NotNull ProviderConfiguration config) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("enabled", config.isEnabled());
        json.add("endpoint", writeEndpoint(config.getEndpoint()));
        if (config.getReasoningEndpoint() != null) {
            json.add("reasoningEndpoint", writeEndpoint(config.getReasoningEndpoint()));
        }
        Files.createDirectories(this.configDir);
        Path file = this.configDir.resolve(FILE_NAME);
        Path temp = this.configDir.resolve(FILE_NAME + ".tmp");
        Files.writeString(temp, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The transport the AI jobs send their prompts through, with the credentials of the settings.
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

    @NotNull
    private static JsonObject writeEndpoint(@NotNull ModelEndpoint endpoint) {
        JsonObject json = new JsonObject();
        json.addProperty("id", endpoint.getId());
        json.addProperty("provider", endpoint.getProvider().getId());
        json.addProperty("baseUrl", endpoint.getBaseUrl().toString());
        json.addProperty("query", endpoint.getQuery());
        json.addProperty("apiKey", endpoint.getApiKey());
        json.addProperty("model", endpoint.getModel());
        JsonObject headers = new JsonObject();
        endpoint.getHeaders().forEach(headers::addProperty);
        json.add("headers", headers);
        return json;
    }

    @NotNull
    private static ModelEndpoint readEndpoint(@NotNull JsonObject json) throws InvalidConfigException {
        Map<String, String> headers = new HashMap<>();
        if (json.has("headers")) {
            json.getAsJsonObject("headers").entrySet().forEach(e -> headers.put(e.getKey(), e.getValue().getAsString()));
        }
        return new ModelEndpoint(json.get("id").getAsString(), AiProviderType.fromId(json.get("provider").getAsString()),
                                 URI.create(json.get("baseUrl").getAsString()), optString(json, "query"), optString(json, "apiKey"),
                                 json.get("model").getAsString(), headers);
    }

    @Nullable
    private static String optString(@NotNull JsonObject json, @NotNull String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
