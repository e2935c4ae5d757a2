package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a text of a panel into the text shown.
 */
public interface Localizer {
    Localizer DEFAULT = Messages::localize;

    @NotNull
    String localize(@NotNull String text);
}
