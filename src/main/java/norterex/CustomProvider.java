/*
 * Panel for a user-entered OpenAI-compatible endpoint: it builds URL, model and query fields,
 * toggles and clears them, and turns their values into a ProviderConfiguration. The endpoint
 * reuses AiProviderType.OPENAI, so connections use the OpenAI chat-completions path under the
 * given URL. No reasoning endpoint is produced.
 */
package norterex;

import java.net.URI;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Provider configuration panel for a custom OpenAI-compatible endpoint.
 * <p>
 * Exposes the API endpoint URL, the model name and an optional URL-query field.
 *
 */
class CustomProvider extends ProviderPanel {
    /**
     * The three fields are assigned only in buildForm.
     */
    private TextFieldWidget apiUrlField;
    private TextFieldWidget modelField;
    private TextFieldWidget queryField;

    public CustomProvider(@NotNull AiSettings aiSettings, @NotNull Localizer localizer) {
        // Passes null as the provider type, where the other panels pass their AiProviderType
        // entry.
        super("Custom (OpenAI compatible)", null, aiSettings, localizer);

        this.initPanel();
    }

    @Override
    protected void buildForm(@NotNull FormLayout layout, @NotNull Composite parent, @NotNull Localizer localizer) {
        this.apiUrlField = new TextFieldWidget("API URL", false, parent);
        this.modelField = new TextFieldWidget("Model", false, parent);
        this.queryField = new TextFieldWidget("URL Query", false, parent);

        layout.newSection();
        layout.addSpacer();
        layout.newRow();
        layout.attachField(this.apiUrlField, layout.lastControl(), 0);
        layout.addRowGap();
        layout.attachField(this.modelField, layout.lastControl(), 0);

        layout.addSeparator();
        layout.attachLabel("Optional parameters", layout.lastControl(), 0, 1, 3, UiTheme.current().getHeaderFont());
        layout.addRowGap();
        layout.attachField(this.queryField, layout.lastControl(), 0);

        this.apiUrlField.bindLocalizer(localizer);
        this.modelField.bindLocalizer(localizer);
        this.queryField.bindLocalizer(localizer);
    }

    @Override
    public void setEditable(boolean enabled) {
        this.apiUrlField.setEditable(enabled);
        this.modelField.setEditable(enabled);
        this.queryField.setEditable(enabled);
    }

    @Override
    public void reset() {
        this.apiUrlField.clear();
        this.modelField.clear();
        this.queryField.clear();
    }

    @NotNull
    @Override
    public ConfigurationFactory createConfigurationFactory() throws ConfigurationException {
        // The URL and model go through the base-class readers declared to throw
        // ConfigurationException. The query is taken raw, so it may be empty.
        URI apiUrl = readUrl(this.apiUrlField);
        String model = readText(this.modelField);
        String query = this.queryField.getText();

        ModelEndpoint endpoint = new ModelEndpoint(
          "custom",
          AiProviderType.OPENAI,
          apiUrl,
          query,
          null,
          model,
          Map.<String, String>of()
        );

        // The values are captured now, so later field edits don't change this factory. The result
        // is enabled and has no reasoning endpoint.
        return (parent) -> new ProviderConfiguration(endpoint, null, true);
    }
}
