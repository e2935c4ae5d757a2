/*
 * Binds a ChatTransport to one ModelEndpoint so callers can open, send on and close sessions
 * without passing the endpoint. Each call is delegated straight to the transport.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProviderSession implements ChatSessionHandle {
    final ChatTransport client;
    final ModelEndpoint config;

    ProviderSession(ChatTransport client, ModelEndpoint config) {
        this.client = client;
        this.config = config;
    }

    @NotNull
    @Override
    public ChatSession openSession() {
        return this.client.open(this.config);
    }

    @Override
    public void sendMessage(@NotNull ChatSession session, @Nullable String message) {
        // A null message is passed through unchanged to the transport.
        this.client.send(session, message);
    }

    @Override
    public void closeSession(@NotNull ChatSession session) {
        this.client.close(session);
    }
}
