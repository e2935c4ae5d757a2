package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told how the connection test of the AI setup ended.
 */
public interface SetupListener {
    @NotNull
    ParentWindow getParentWindow();

    void onSuccess(@NotNull ProviderConfiguration config);

    void onFinish();

    void onCancel();
}
