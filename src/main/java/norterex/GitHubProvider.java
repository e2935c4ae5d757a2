/*
 * Panel for GitHub Models. It shows a note that the existing GitHub credentials are used and has
 * no editable fields. Its configuration is one fixed endpoint at the GITHUB base URL with model
 * "openai/gpt-4.1", no reasoning endpoint, and marked not enabled.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Provider configuration panel for GitHub Models.
 *
 */
class GitHubProvider extends ProviderPanel {
    public GitHubProvider(@NotNull AiSettings aiSettings, @NotNull Localizer localizer) {
        super("GitHub", AiProviderType.GITHUB, aiSettings, localizer);

        this.initPanel();
    }

    @Override
    protected void buildForm(@NotNull FormLayout layout, @NotNull Composite parent, @NotNull Localizer localizer) {
        // Scales the 400-unit wrap width by the display factor, e.g. 800 at scale 2, so the note
        // wraps alike on high-DPI screens.
        int width = 400 * Dpi.getScale(parent);
        Control note = LabelFactory.create("Your GitHub credentials from the Hosting Provider configuration will be used. There is nothing more to set up here.", UiTheme.current().getHintFont(), width, parent, LabelStyle.DEFAULT);
        layout.newRow();
        layout.attach(note, layout.lastControl(), 0);
    }

    @Override
    public void setEditable(boolean enabled) {
    }

    @Override
    public void reset() {
    }

    @NotNull
    @Override
    public ConfigurationFactory createConfigurationFactory() {
        AiProviderType provider = AiProviderType.GITHUB;

        ModelEndpoint model = new ModelEndpoint(
          "github",
          provider,
          Checks.check(provider.getBaseUrl()),
          null,
          null,
          "openai/gpt-4.1",
          Map.<String, String>of()
        );

        // Because this is not enabled, the connection test still greets the model but hands its
        // callback an empty endpoint set.
        return (parent) -> new ProviderConfiguration(model, null, false);
    }
}
