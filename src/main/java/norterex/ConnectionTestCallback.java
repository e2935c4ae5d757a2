package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The transport of the connection test: the plain transport with the credentials of the request's
 * settings, logging each endpoint it greets.
 */
class ConnectionTestCallback extends HttpChatTransport {
    @NotNull
    private final Set<ModelEndpoint> models;

    ConnectionTestCallback(@NotNull ConnectionTestTask task, @NotNull AnnotationRequest request, @NotNull Set<ModelEndpoint> models) {
        super(request.getPreferences());
        this.models = models;
    }

    @NotNull
    @Override
    public ChatSession open(@NotNull ModelEndpoint endpoint) {
        Log.logger.info("Connection test: greeting '" + endpoint.getId() + "' at " + endpoint.resolve("")
                          + (this.models.contains(endpoint) ? "" : " (configuration not enabled)"));
        return super.open(endpoint);
    }
}
