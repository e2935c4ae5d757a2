package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ollama's connection talks to the server itself (see {@link OllamaChatConnection}), so its transport
 * needs no adapting.
 */
final class OllamaAdapter {
    private OllamaAdapter() {
    }

    @NotNull
    static ChatTransport adapt(@NotNull ChatTransport client) {
        return client;
    }
}
