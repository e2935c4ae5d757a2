/*
 * Builds a modal shell with one tab per provider panel, a status label and OK and Cancel buttons.
 * OK calls startTest: the selected panel builds a configuration factory, the controls are
 * disabled, and a ConnectionTestTask runs on a daemon thread. Progress text and the task's result
 * are passed back to the display thread through asyncExec. The dialog is the task's listener:
 * onSuccess stores the configuration, onFinish disposes the shell and runs the callback, and
 * onCancel reports the failure. The worker field links the Close listener to a running test.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The AI setup screen: one page per provider. OK reads the selected page and runs the connection
 * test off the UI thread; on success the configuration is stored ({@link AiSettings}) and the dialog
 * closes, on failure the error dialog is shown and the dialog stays open.
 */
public final class AiSetupDialog implements SetupListener {
    @NotNull
    private final Shell shell;
    @NotNull
    private final AiSettings aiSettings;
    @NotNull
    private final Preferences preferences;
    @Nullable
    private final Runnable onConfigured;
    @NotNull
    private final List<ProviderPanel> panels;
    @NotNull
    private final TabFolder tabs;
    @NotNull
    private final Label status;
    @NotNull
    private final Button ok;
    @Nullable
    private Thread worker;

    private AiSetupDialog(@NotNull Shell parent, @NotNull Path configDir, @Nullable Runnable onConfigured) {
        this.aiSettings = new AiSettings(configDir);
        this.preferences = new Preferences(configDir);
        this.onConfigured = onConfigured;
        this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.shell.setText(Messages.localize("AI Setup"));
        this.shell.setLayout(new GridLayout(1, false));

        Label intro = new Label(this.shell, SWT.WRAP);
        intro.setText(Messages.localize("Choose the language model provider for the AI features. OK sends a greeting to check the connection."));
        intro.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Localizer localizer = Localizer.DEFAULT;
        // The list order is the tab order; startTest and select translate between tab index and
        // panel by position.
        this.panels = List.of(
          new GenericProvider(AiProviderType.OPENAI, "OpenAI", this.aiSettings, localizer),
          new GenericProvider(AiProviderType.ANTHROPIC, "Anthropic", this.aiSettings, localizer),
          new GenericProvider(AiProviderType.MISTRAL, "Mistral", this.aiSettings, localizer),
          new GitHubProvider(this.aiSettings, localizer),
          new OllamaProvider(this.aiSettings, localizer),
          new CustomProvider(this.aiSettings, localizer));
        this.tabs = new TabFolder(this.shell, SWT.TOP);
        this.tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (ProviderPanel panel : this.panels) {
            TabItem item = new TabItem(this.tabs, SWT.NONE);
            item.setText(panel.getTitle());
            item.setControl(panel.createPage(this.tabs));
        }

        Composite buttons = new Composite(this.shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        buttons.setLayout(new GridLayout(3, false));
        this.status = new Label(buttons, SWT.NONE);
        this.status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.ok = new Button(buttons, SWT.PUSH);
        this.ok.setText(Messages.localize("OK"));
        this.ok.addListener(SWT.Selection, e -> startTest());
        Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText(Messages.localize("Cancel"));
        cancel.addListener(SWT.Selection, e -> this.shell.close());
        this.shell.addListener(SWT.Close, e -> {
            // worker is set and cleared only on the display thread, where this listener runs.
            if (this.worker != null) {
                // The first close cancels a running test; the test's result re-enables the dialog.
                e.doit = false;
                this.worker.interrupt();
            }
        });
        this.shell.setDefaultButton(this.ok);
        // The width is fixed at 700 and the height fits the content.
        this.shell.setSize(this.shell.computeSize(700, SWT.DEFAULT));
    }

    /**
     * Opens the setup screen over the parent and returns at once; {@code onConfigured} runs on the UI
     * thread after a configuration has been tested and stored.
     */
    @NotNull
    public static AiSetupDialog open(@NotNull Shell parent, @NotNull Path configDir, @Nullable Runnable onConfigured) {
        AiSetupDialog dialog = new AiSetupDialog(parent, configDir, onConfigured);
        dialog.shell.open();
        return dialog;
    }

    @NotNull
    Shell getShell() {
        return this.shell;
    }

    @NotNull
    List<ProviderPanel> getPanels() {
        return this.panels;
    }

    /**
     * Selects the page of the panel and presses OK.
     */
    void select(@NotNull ProviderPanel panel) {
        this.tabs.setSelection(this.panels.indexOf(panel));
    }

    void startTest() {
        // The tabs are disabled during a test, so the selection cannot change until the result
        // arrives.
        ProviderPanel panel = this.panels.get(this.tabs.getSelectionIndex());
        ConfigurationFactory factory;
        try {
            factory = panel.createConfigurationFactory();
        } catch (ConfigurationException e) {
            // Invalid input stops here, before any controls are disabled or a thread is started,
            // so the dialog stays editable.
            ErrorDialogs.showError("sgAiSetupInvalidInput", "AI Setup", "Please check the entered values.", e.getMessage(), false, getParentWindow());
            return;
        }
        // Disabling OK before starting the thread keeps a second press from starting a second
        // test.
        setRunning(panel, true);
        ConnectionTestTask task = new ConnectionTestTask(factory, this, this.preferences, Settings.getInstance());
        // The task may report progress from the worker thread, so the text is posted to the
        // display thread, and the label is checked because the dialog may be gone by then.
        ProgressMonitor monitor = text -> this.shell.getDisplay().asyncExec(() -> {
            if (!this.status.isDisposed()) {
                this.status.setText(text);
            }
        });
        // A daemon thread does not keep the program alive if it exits during a test.
        this.worker = Thread.ofPlatform().daemon().name("AI setup connection test").start(() -> {
            TaskResult result = task.run(monitor, AncestryMode.DEFAULT);
            this.shell.getDisplay().asyncExec(() -> {
                // Clearing worker lets the next Close through; it happens even when the shell was
                // already disposed.
                this.worker = null;
                // After onFinish has disposed the shell, the controls are gone, so neither
                // re-enabling nor the result applies.
                if (!this.shell.isDisposed()) {
                    setRunning(panel, false);
                    if (result != null) {
                        result.apply(getParentWindow());
                    }
                }
            });
        });
    }

    private void setRunning(@NotNull ProviderPanel panel, boolean running) {
        panel.setEditable(!running);
        this.ok.setEnabled(!running);
        this.tabs.setEnabled(!running);
        this.status.setText(running ? Messages.localize("Testing the connection...") : "");
    }

    @NotNull
    @Override
    public ParentWindow getParentWindow() {
        // The check is made at each call, so callers get null once the shell is disposed rather
        // than a dead shell.
        return () -> this.shell.isDisposed() ? null : this.shell;
    }

    @Override
    public void onSuccess(@NotNull ProviderConfiguration config) {
        try {
            // Replaces every stored endpoint; a write failure is shown to the user, not thrown to
            // the task.
            this.aiSettings.store(config);
            Log.logger.info("AI configuration '" + config.getEndpoint().getId() + "' stored in " + this.aiSettings.getConfigDir());
        } catch (IOException e) {
            ErrorDialogs.showError("sgAiSetupStoreFailed", "AI Setup", "The configuration could not be stored.", e.getMessage(), false, getParentWindow());
        }
    }

    @Override
    public void onFinish() {
        // Once the shell is disposed, the test's completion block finds it disposed and leaves the
        // controls alone.
        this.shell.dispose();
        if (this.onConfigured != null) {
            this.onConfigured.run();
        }
    }

    @Override
    public void onCancel() {
        // Only the status changes; the completion block in startTest re-enables the controls so
        // the user can retry.
        this.status.setText(Messages.localize("The connection test did not succeed."));
    }
}
