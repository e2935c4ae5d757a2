/*
 * Panel for a self-hosted Ollama server: it builds URL and model fields, toggles and clears them,
 * and creates a single OLLAMA endpoint from their values. OLLAMA has no base URL of its own, so
 * the URL typed here is the only base the endpoint gets. The resulting configuration has no
 * reasoning endpoint and is not enabled.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Provider configuration panel for a self-hosted Ollama server.
 * <p>
 * Exposes the API endpoint URL and the model name as editable fields. No optional parameters section.
 *
 */
class OllamaProvider extends ProviderPanel {
    /**
     * Both fields are assigned only in buildForm, so setEditable, reset and
     * createConfigurationFactory depend on it having run.
     */
    private TextFieldWidget apiUrlField;
    private TextFieldWidget modelField;

    public OllamaProvider(@NotNull AiSettings aiSettings, @NotNull Localizer localizer) {
        super("Ollama (self-hosted)", AiProviderType.OLLAMA, aiSettings, localizer);

        this.initPanel();
    }

    @Override
    protected void buildForm(@NotNull FormLayout layout, @NotNull Composite parent, @NotNull Localizer localizer) {
        this.apiUrlField = new TextFieldWidget("API URL", false, parent);
        this.modelField = new TextFieldWidget("Model", false, parent);

        layout.newSection();
        layout.addSpacer();
        layout.newRow();
        layout.attachField(this.apiUrlField, layout.lastControl(), 0);
        layout.addRowGap();
        layout.attachField(this.modelField, layout.lastControl(), 0);

        this.apiUrlField.bindLocalizer(localizer);
        this.modelField.bindLocalizer(localizer);
    }

    @Override
    public void setEditable(boolean enabled) {
        this.apiUrlField.setEditable(enabled);
        this.modelField.setEditable(enabled);
    }

    @Override
    public void reset() {
        this.apiUrlField.clear();
        this.modelField.clear();
    }

    @NotNull
    @Override
    public ConfigurationFactory createConfigurationFactory() throws ConfigurationException {
        // Both values go through base-class readers declared to throw ConfigurationException, so
        // bad input stops before any endpoint is built.
        URI apiUrl = readUrl(this.apiUrlField);
        String model = readText(this.modelField);

        // Gives no URL query, unlike CustomProvider; the OLLAMA connection factory reads no query
        // params in any case.
        ModelEndpoint endpoint = new ModelEndpoint(
          "ollama",
          AiProviderType.OLLAMA,
          apiUrl,
          null,
          null,
          model,
          Map.<String, String>of()
        );

        return (parent) -> new ProviderConfiguration(endpoint, null, false);
    }
}
