/*
 * Exposes a model endpoint together with whether that model is enabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ConfiguredModel {
    @NotNull
    ModelEndpoint getModelConfig();

    boolean isEnabled();
}
