/*
 * An immutable value that holds a provider's standard endpoint, an optional reasoning endpoint and
 * an on/off flag; as a ConfiguredModel it reports the standard endpoint as its model config.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration a provider panel builds: the standard endpoint, an optional reasoning endpoint,
 * and whether the configuration is switched on.
 */
public final class ProviderConfiguration implements ConfiguredModel {
    @NotNull
    private final ModelEndpoint endpoint;
    /**
     * Null when there is no separate reasoning endpoint; getModelConfig never returns this one.
     */
    @Nullable
    private final ModelEndpoint reasoningEndpoint;
    private final boolean enabled;

    public ProviderConfiguration(@NotNull ModelEndpoint endpoint, @Nullable ModelEndpoint reasoningEndpoint, boolean enabled) {
        this.endpoint = endpoint;
        this.reasoningEndpoint = reasoningEndpoint;
        this.enabled = enabled;
    }

    @NotNull
    public ModelEndpoint getEndpoint() {
        return this.endpoint;
    }

    @Nullable
    public ModelEndpoint getReasoningEndpoint() {
        return this.reasoningEndpoint;
    }

    @NotNull
    @Override
    public ModelEndpoint getModelConfig() {
        return this.endpoint;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
}
