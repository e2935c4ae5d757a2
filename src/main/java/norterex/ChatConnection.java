package norterex;

import java.io.IOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * One model of one provider: sends a user message and streams the reply's text in chunks.
 */
public interface ChatConnection {
    void send(@NotNull String message, @NotNull Consumer<String> chunks) throws IOException, CancelException;
}
