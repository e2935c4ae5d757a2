package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries chat requests to a provider. {@link #send} fills the session's reply; it reports a failed
 * exchange as {@link java.io.UncheckedIOException} and an interrupted one as
 * {@link java.util.concurrent.CancellationException}.
 */
public interface ChatTransport {
    @NotNull
    ChatSession open(@NotNull ModelEndpoint endpoint);

    void send(@NotNull ChatSession session, @Nullable String message);

    void close(@NotNull ChatSession session);
}
