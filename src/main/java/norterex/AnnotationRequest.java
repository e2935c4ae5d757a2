package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The transport of one request to a language model: it sends with the credentials of the program's
 * settings and knows the window to report to.
 */
public final class AnnotationRequest extends HttpChatTransport {
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final Settings settings;
    @NotNull
    private final ParentWindow parentWindow;

    private AnnotationRequest(@NotNull Preferences preferences, @NotNull Settings settings, @NotNull ParentWindow parentWindow) {
        super(preferences);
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
}
