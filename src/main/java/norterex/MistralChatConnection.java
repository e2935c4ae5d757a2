package norterex;

import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A Mistral chat model: Mistral's {@code chat/completions} speaks the OpenAI-compatible protocol.
 */
public class MistralChatConnection extends OpenAiChatConnection {
    public MistralChatConnection(@NotNull URI uri, @NotNull ChatSessionHandle sessions, @NotNull String model, @NotNull Map<String, String> queryParams,
                                 @NotNull ConnectionOptions options) {
        super(uri, sessions, model, queryParams, options);
    }
}
