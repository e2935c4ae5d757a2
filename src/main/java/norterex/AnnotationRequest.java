package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one request to a language model runs with: the program's settings, the session's settings
 * and the window to report to. It supplies each endpoint's credentials.
 */
public final class AnnotationRequest {
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final Settings settings;
    @NotNull
    private final ParentWindow parentWindow;

    private AnnotationRequest(@NotNull Preferences preferences, @NotNull Settings settings, @NotNull ParentWindow parentWindow) {
        this.preferences = preferences;
        this.settings = settings;
        this.parentWindow = parentWindow;
    }

    @NotNull
    public static AnnotationRequest create(@NotNull Preferences preferences, @NotNull Settings settings, @NotNull ParentWindow parentWindow) {
        return new AnnotationRequest(preferences, settings, parentWindow);
    }

    @NotNull
    public Preferences getPreferences() {
        return this.preferences;
    }

    @NotNull
    public Settings getSettings() {
        return this.settings;
    }

    @NotNull
    public ParentWindow getParentWindow() {
        return this.parentWindow;
    }

    /**
     * The endpoint's own key, else the setting {@code ai.apiKey.<provider>}. GitHub Models take the
     * token of the GitHub sign-in, which here is the setting {@code github.token}.
     */
    @Nullable
    public String apiKey(@NotNull ModelEndpoint endpoint) {
        if (endpoint.getApiKey() != null) {
            return endpoint.getApiKey();
        }
        if (endpoint.getProvider() == AiProviderType.GITHUB) {
            return this.preferences.get("github.token");
        }
        return this.preferences.get("ai.apiKey." + endpoint.getProvider().getId());
    }
}
