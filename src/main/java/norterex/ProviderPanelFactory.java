package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts the plain transport to the way a provider streams its replies (see {@link AiProviderType}).
 */
@FunctionalInterface
public interface ProviderPanelFactory {
    @NotNull
    ChatTransport create(@NotNull ChatTransport client);
}
