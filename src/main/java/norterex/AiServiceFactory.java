package norterex;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Connects to the configured model and sends it a prompt. Blocking: runs off the user interface thread.
 */
class AiServiceFactory {
  /**
   * Sends the prompt to the configured model; each chunk of the reply is added to the call and then
   * handed to the consumer. A cancelled call stops reading the reply.
   */
  public void send(@NotNull AiConfigLoader configLoader, @NotNull String prompt, @NotNull ServiceCall call, @NotNull Consumer<String> onChunk) throws IOException, CancelException {
    final ProviderConfiguration config = configLoader.load();
    if (config == null) {
      throw new IOException("No AI provider is configured.");
    }
    final ChatConnection connection = config.getEndpoint().connect(new ConnectionOptions(null, "commit-message"), configLoader.createTransport());
    connection.send(prompt, chunk -> {
      if (call.isCancelled()) {
        throw new CancellationException();
      }
      call.append(chunk);
      onChunk.accept(chunk);
    });
  }
}
