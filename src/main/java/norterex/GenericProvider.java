/*
 * Panel for hosted providers whose settings come entirely from AiProviderType defaults. It has no
 * form fields, so setEditable and reset do nothing. createConfigurationFactory yields a standard
 * and a reasoning endpoint that share the type's base URL.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Provider configuration panel for the hosted providers that need no endpoint-specific settings.
 * <p>
 * The standard and the reasoning model are taken from {@link AiProviderType} defaults.
 *
 */
class GenericProvider extends ProviderPanel {
    @NotNull
    private final AiProviderType providerType;

    public GenericProvider(@NotNull AiProviderType type, @NotNull String displayName, @NotNull AiSettings aiSettings, @NotNull Localizer localizer) {
        super(displayName, type, aiSettings, localizer);

        this.providerType = type;

        this.initPanel();
    }

    @Override
    protected void buildForm(@NotNull FormLayout layout, @NotNull Composite parent, @NotNull Localizer localizer) {
        // no additional fields
    }

    @Override
    public void setEditable(boolean enabled) {
        // no editable fields
    }

    @Override
    public void reset() {
        // nothing to clear
    }

    @NotNull
    @Override
    public ConfigurationFactory createConfigurationFactory() {
        // All three defaults are checked as non-null. Among the shown entries only ANTHROPIC,
        // MISTRAL and OPENAI set all three.
        String defaultModel = Checks.check(this.providerType.getDefaultModel());
        String reasoningModel = Checks.check(this.providerType.getReasoningModel());
        URI baseUrl = Checks.check(this.providerType.getBaseUrl());

        // Endpoint names carry the provider id, for example "openai-generic" and
        // "openai-reasoning".
        String prefix = this.providerType.getId() + "-";
        ModelEndpoint generic = new ModelEndpoint(
          prefix + "generic",
          this.providerType,
          baseUrl,
          null,
          null,
          defaultModel,
          Map.<String, String>of()
        );

        ModelEndpoint reasoning = new ModelEndpoint(
          prefix + "reasoning",
          this.providerType,
          baseUrl,
          null,
          null,
          reasoningModel,
          Map.<String, String>of()
        );

        // Marked enabled, so ConnectionTestTask puts both endpoints into its callback set.
        return (parent) -> new ProviderConfiguration(generic, reasoning, true);
    }
}
