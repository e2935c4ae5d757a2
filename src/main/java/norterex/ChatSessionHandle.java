package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens, uses and closes chat sessions of one endpoint.
 */
public interface ChatSessionHandle {
    @NotNull
    ChatSession openSession();

    void sendMessage(@NotNull ChatSession session, @Nullable String message);

    void closeSession(@NotNull ChatSession session);
}
