package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The transport of one request to a language model: it sends with the credentials of the program's
 * settings.
 */
public final class AnnotationRequest extends HttpChatTransport {
    @NotNull
    private final Preferences preferences;

    private AnnotationRequest(@NotNull Preferences preferences) {
        super(preferences);
        this.preferences = preferences;
    }

    @NotNull
    public static AnnotationRequest create(@NotNull Preferences preferences, @NotNull Settings settings, @NotNull ParentWindow parentWindow) {
        return new AnnotationRequest(preferences);
    }

    @NotNull
    public Preferences getPreferences() {
        return this.preferences;
    }
}
