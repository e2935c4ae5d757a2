/*
 * Wraps another transport: it asks the server for an event stream when a session opens. After each
 * send, it replaces the session's reply with the trimmed payloads of its data lines.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a server-sent event stream: the reply becomes the payloads of its "data:" lines, up to
 * "[DONE]".
 */
public class StreamDecoder implements ChatTransport {
    @NotNull
    private final ChatTransport client;

    public StreamDecoder(@NotNull ChatTransport client) {
        this.client = client;
    }

    @NotNull
    @Override
    public ChatSession open(@NotNull ModelEndpoint endpoint) {
        ChatSession session = this.client.open(endpoint);
        session.getHeaders().put("Accept", "text/event-stream");
        return session;
    }

    @Override
    public void send(@NotNull ChatSession session, @Nullable String message) {
        this.client.send(session, message);
        // Lines without the data: prefix are dropped, and reading stops at the first [DONE]
        // payload; for example, "data:  hi " yields "hi".
        session.setReply(session.getReply()
          .filter(line -> line.startsWith("data:"))
          .map(line -> line.substring(5).trim())
          .takeWhile(data -> !data.equals("[DONE]")));
    }

    @Override
    public void close(@NotNull ChatSession session) {
        this.client.close(session);
    }
}
