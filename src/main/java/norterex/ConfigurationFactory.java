/*
 * Defers building a ProviderConfiguration until a parent window is supplied.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

interface ConfigurationFactory {
    @NotNull
    ProviderConfiguration createConfiguration(@NotNull ParentWindow parentWindow);
}
