/*
 * Base for provider setup pages. A subclass sets its own fields, calls initPanel to localize the
 * title, and supplies the form, the editable state, reset and the configuration factory.
 * createPage lays out a header, then an info label for provider types that have a default model
 * and a base URL, then the subclass form. readText and readUrl turn text fields into values and
 * throw a ConfigurationException with a localized message that names the field.
 */
package norterex;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One page of the AI setup: a provider's title, its fields, and the configuration built from them.
 */
abstract class ProviderPanel {
    @NotNull
    private final String displayName;
    @Nullable
    private final AiProviderType type;
    @NotNull
    final AiSettings aiSettings;
    @NotNull
    final Localizer localizer;
    @NotNull
    private String title;

    protected ProviderPanel(@NotNull String displayName, @Nullable AiProviderType type, @NotNull AiSettings aiSettings, @NotNull Localizer localizer) {
        this.displayName = displayName;
        this.type = type;
        this.aiSettings = aiSettings;
        this.localizer = localizer;
        // Until initPanel runs, the title is the raw display name, so a page created earlier shows
        // it unlocalized.
        this.title = displayName;
    }

    /**
     * Called by each panel's constructor once its own fields are set.
     */
    protected void initPanel() {
        this.title = this.localizer.localize(this.displayName);
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    /**
     * The page: the title, the provider's models where it has fixed ones, then the panel's own form.
     */
    @NotNull
    public Composite createPage(@NotNull Composite parent) {
        Composite page = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout(page);
        Label header = new Label(page, SWT.NONE);
        header.setText(this.title);
        header.setFont(UiTheme.current().getHeaderFont());
        layout.attach(header, null, 0);
        // The models label is added only when the type is known and has both a default model and a
        // base URL.
        if (this.type != null && this.type.getDefaultModel() != null && this.type.getBaseUrl() != null) {
            Label models = new Label(page, SWT.WRAP);
            // Each line is localized as one whole string that includes the model names and the
            // address.
            models.setText(this.localizer.localize("Standard model: " + this.type.getDefaultModel() + ", reasoning model: " + this.type.getReasoningModel())
                             + "\n" + this.localizer.localize("Address: " + AiSettings.effectiveBaseUrl(this.type, this.type.getBaseUrl())));
            layout.addRowGap();
            layout.attach(models, layout.lastControl(), 0);
        }
        buildForm(layout, page, this.localizer);
        return page;
    }

    protected abstract void buildForm(@NotNull FormLayout layout, @NotNull Composite parent, @NotNull Localizer localizer);

    public abstract void setEditable(boolean enabled);

    public abstract void reset();

    @NotNull
    public abstract ConfigurationFactory createConfigurationFactory() throws ConfigurationException;

    /**
     * The field's text as an absolute http or https URL.
     */
    @NotNull
    protected static URI readUrl(@NotNull TextFieldWidget field) throws ConfigurationException {
        String text = readText(field);
        try {
            URI uri = new URI(text);
            if (uri.getScheme() != null && (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) && uri.getHost() != null) {
                return uri;
            }
        } catch (URISyntaxException e) {
            // reported below
        }
        // Syntax errors and rejected URLs both end here with the same message.
        throw new ConfigurationException(Messages.localize("'" + text + "' is not a valid http(s) URL for '" + field.getCaption() + "'."));
    }

    /**
     * The field's trimmed text, which must not be empty.
     */
    @NotNull
    protected static String readText(@NotNull TextFieldWidget field) throws ConfigurationException {
        // Surrounding spaces are trimmed, so a field of only spaces counts as empty.
        String text = field.getText().trim();
        if (text.isEmpty()) {
            throw new ConfigurationException(Messages.localize("Please enter the '" + field.getCaption() + "'."));
        }
        return text;
    }
}
