package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * User-visible texts. The program ships in English only, so a text is its own translation.
 */
public final class Messages {
    private Messages() {
    }

    @NotNull
    public static String get(@NotNull String text) {
        return text;
    }

    @NotNull
    public static String localize(@NotNull String text) {
        return get(text);
    }
}
