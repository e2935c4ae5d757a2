/*
 * Checks a chosen provider setup by sending "Hi!" to the standard endpoint and then, if present,
 * to the reasoning endpoint. run returns a TaskResult lambda, and the listener is told of success,
 * cancellation or failure only when that lambda runs with a parent window. The set of enabled
 * endpoints goes into each connection's ConnectionTestCallback.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConnectionTestTask implements ProgressTask {
    @NotNull
    private final ConfigurationFactory configFactory;
    private final SetupListener listener;
    @NotNull
    private final Preferences preferences;
    @NotNull
    final Settings settings;

    public ConnectionTestTask(@NotNull ConfigurationFactory configFactory, @NotNull SetupListener listener, @NotNull Preferences preferences, @NotNull Settings settings) {
        this.configFactory = configFactory;
        this.listener = listener;
        this.preferences = preferences;
        this.settings = settings;
    }

    @Nullable
    @Override
    public TaskResult run(@NotNull final ProgressMonitor monitor, @NotNull AncestryMode ancestry) {
        ProviderConfiguration config = this.configFactory.createConfiguration(this.listener.getParentWindow());

        final ModelEndpoint model = config.getEndpoint();
        final ModelEndpoint reasoningModel = config.getReasoningEndpoint();
        Set<ModelEndpoint> models = new HashSet<>();
        // Only an enabled configuration adds endpoints to the set. A disabled one leaves the set
        // empty, yet both endpoints are still contacted below.
        if (config.isEnabled()) {
            models.add(model);
            if (reasoningModel != null) {
                models.add(reasoningModel);
            }
        }

        try {
            // The standard model goes first, so an IOException from it means the reasoning model
            // is never tried.
            this.sendGreetingMessage(model, models, monitor);

            if (reasoningModel != null) {
                this.sendGreetingMessage(reasoningModel, models, monitor);
            }

            // Listener calls are deferred into the returned result, so they happen when the result
            // is applied with its parent.
            return (parent) -> {
                this.listener.onSuccess(config);
                this.listener.onFinish();
            };
        } catch (IOException e) {
            return (parent) -> {
                this.listener.onCancel();
                // The message always names the standard model's provider, even when the reasoning
                // model failed.
                ErrorDialogs.showError("sgAiSetupConnectivityFailed", "AI Setup", "Connection to '" + model.getProvider().getId() + "' failed.", e.getMessage(), false, parent);
            };
        } catch (CancelException e) {
            return (parent) -> this.listener.onCancel();
        }
    }

    private void sendGreetingMessage(@NotNull ModelEndpoint config, @NotNull Set<ModelEndpoint> models, @NotNull ProgressMonitor monitor) throws IOException, CancelException {
        // For example, provider "mistral" with model "mistral-small-2506" gives
        // "mistral-mistral-small-2506".
        final String model = config.getProvider().getId() + "-" + config.getModel();
        monitor.setText(Messages.localize("Sending a greeting message to '" + model + "'"));

        AnnotationRequest request = AnnotationRequest.create(this.preferences, this.settings, this.listener.getParentWindow());

        ChatConnection connection = config.connect(
          new ConnectionOptions(null, "connection-test"),
          new ConnectionTestCallback(this, request, models)
        );

        final StringBuilder responseBuilder = new StringBuilder();
        // Streamed chunks are appended in arrival order. The collected reply is only logged, never
        // checked.
        connection.send("Hi!", (msg) -> {
            responseBuilder.append(msg);
        });

        Log.logger.info("Connection successful! '" + model + " responded: '" + responseBuilder + "'");
    }
}
