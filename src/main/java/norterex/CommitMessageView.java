/*
 * Builds the commit message panel and wires it to CommitMessageAiActions; it owns the text, the AI
 * tool item with its drop-down, the open repository and the file-backed message store. Opening a
 * work tree, focusing the text or activating the shell reads the changes again through resolve,
 * which hands them to the actions and may fill an empty area with a stored message. A finished
 * generation stores the reply and trigger settings under a prefix built from the work tree path.
 * Disposing the panel closes the repository and frees the composed button image.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message area of the main window: the message text and the AI button with its drop-down.
 */
public final class CommitMessageView implements RepositoryView, CommitContext {
  private final Composite root;
  private final Text messageArea;
  private final ToolItem aiButton;
  private final MessageStore messageStore;
  final CommitMessageAiActions actions;
  private final UiAction setupAction;
  @Nullable
  private Repository repository;
  /**
   * Key prefix of the open repository in the message store; null exactly when no repository is
   * open.
   */
  @Nullable
  private String storePrefix;
  /**
   * Pending callback from requestSetup; the setup dialog's completion runs it once and clears it.
   */
  @Nullable
  private Runnable onConfigured;
  @Nullable
  private Image buttonImage;

  public CommitMessageView(@NotNull Composite parent, @NotNull Path configDir) {
    this.root = new Composite(parent, SWT.NONE);
    // Two columns: the label and toolbar share the first row, and the text spans both below.
    this.root.setLayout(new GridLayout(2, false));
    final Label label = new Label(this.root, SWT.NONE);
    label.setText("Commit Message");
    label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    final ToolBar toolBar = new ToolBar(this.root, SWT.FLAT);
    this.messageArea = new Text(this.root, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    this.messageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

    final Shell shell = parent.getShell();
    final ConfigStore config = new ConfigStore(configDir.resolve("commit-message.yml"));
    final WindowContext window = new WindowContext(shell);
    this.messageStore = new MessageStore(configDir.resolve("commit-messages.properties"));
    this.actions = new CommitMessageAiActions(this, menu -> this.contributeMenuItems((ActionMenu)menu), new AiConfigLoader(configDir), new PromptProvider(),
                                              new AiServiceFactory(), new LafSettings(config, parent.getDisplay()), new CommandRunner(), window);
    // A pending callback from requestSetup runs on completion; without one only the status text is
    // cleared.
    this.actions.setSetupHandler(() -> AiSetupDialog.open(shell, configDir, () -> {
      final Runnable configured = this.onConfigured;
      this.onConfigured = null;
      if (configured != null) {
        configured.run();
      }
      else {
        this.actions.setMessageText(null);
      }
    }));
    this.setupAction = this.actions.createSetupAction();
    this.setupAction.setText("Configure AI Provider...");

    // The item's style is fixed at creation, so the drop-down choice is made once here.
    this.aiButton = new ToolItem(toolBar, this.actions.hasDropDown() ? SWT.DROP_DOWN : SWT.PUSH);
    this.actions.addListener(this::updateButton);
    this.updateButton();
    this.aiButton.addListener(SWT.Selection, event -> {
      if (event.detail == SWT.ARROW) {
        this.showDropDown(toolBar);
      }
      else {
        this.actions.run();
      }
    });
    this.messageArea.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // Refreshing first lets the triggers see the current changes.
        CommitMessageView.this.refresh();
        CommitMessageView.this.actions.applyTriggers();
      }
    });
    final Listener activate = event -> this.refresh();
    shell.addListener(SWT.Activate, activate);
    // The shell listener is removed here because the shell can outlive this panel.
    this.root.addDisposeListener(e -> {
      shell.removeListener(SWT.Activate, activate);
      this.closeRepository();
      if (this.buttonImage != null) {
        this.buttonImage.dispose();
      }
    });
  }

  @NotNull
  public Composite getControl() {
    return this.root;
  }

  @Override
  public void setRepository(@Nullable File workTree) {
    // The previous repository is closed first, so a failed open leaves none open.
    this.closeRepository();
    String problem = null;
    if (workTree != null) {
      try {
        // setMustExist makes a path without a repository fail here rather than at first use.
        this.repository = new FileRepositoryBuilder().setWorkTree(workTree).setMustExist(true).build();
        // Example: work tree /src/app gives the prefix repository./src/app., so stored entries are
        // kept per absolute path.
        this.storePrefix = "repository." + workTree.getAbsolutePath() + ".";
      }
      catch (IOException | IllegalArgumentException e) {
        problem = "Cannot read the repository: " + e.getMessage();
      }
    }
    this.actions.runSilently(() -> this.messageArea.setText(""));
    // Also brings the button's state up to date for the new repository.
    this.actions.setMessageText(problem);
    this.refresh();
  }

  @NotNull
  @Override
  public Text getMessageArea() {
    return this.messageArea;
  }

  @Nullable
  @Override
  public Repository getRepository() {
    return this.repository;
  }

  @Override
  public void requestSetup(@NotNull Runnable onConfigured) {
    this.onConfigured = onConfigured;
    this.setupAction.run();
  }

  @Override
  public void generationFinished(@NotNull ServiceCall call) {
    // Without a repository there is no prefix to store under, so nothing is saved.
    if (this.repository == null) {
      return;
    }
    this.resolve(call);
    // Entries under trigger.enabled. are cleared before the actions write theirs, so old keys do
    // not survive the save.
    this.messageStore.removeAll(this.storePrefix + "trigger.enabled.");
    this.actions.saveTriggerSettings(this.messageStore, this.storePrefix);
    this.messageStore.save();
  }

  /** Reads the repository's changes again and lets the composer and the triggers see them. */
  void refresh() {
    if (this.repository != null && !this.messageArea.isDisposed()) {
      this.resolve(null);
    }
  }

  private void resolve(@Nullable ServiceCall call) {
    final CommitState state;
    try {
      // A read failure becomes the status text and leaves the area as it is.
      state = CommitState.read(this.repository);
    }
    catch (IOException | GitAPIException e) {
      this.actions.setMessageText("Cannot read the changes: " + e.getMessage());
      return;
    }
    this.actions.setAutoGenerate(state.getRepositoryStatus().isSafe());
    final GeneratedMessage message = this.actions.resolveMessage(state, call, this.messageStore, this.storePrefix);
    // A stored message fills the area only when it is empty and no generation runs, so this path
    // leaves user text and streamed output alone.
    if (message != null && this.messageArea.getText().isEmpty() && !this.actions.isBusy()) {
      this.actions.runSilently(() -> this.messageArea.setText(message.text()));
    }
  }

  // The items the view adds to the AI button's drop-down.
  private void contributeMenuItems(@NotNull ActionMenu menu) {
    menu.addAction(this.setupAction);
  }

  private void showDropDown(@NotNull ToolBar toolBar) {
    final ActionMenu actionMenu = new ActionMenu();
    this.actions.fillMenu(actionMenu);
    final Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
    actionMenu.fill(menu);
    final Rectangle bounds = this.aiButton.getBounds();
    menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
    menu.addListener(SWT.Hide, e -> menu.getDisplay().asyncExec(menu::dispose));
    menu.setVisible(true);
  }

  // The button shows the action's image with the decoration's overlay drawn over it.
  private void updateButton() {
    if (this.aiButton.isDisposed()) {
      return;
    }
    final Image image = this.actions.getImage();
    final Image old = this.buttonImage;
    // Cleared before drawing, so a null action image leaves the button without an image.
    this.buttonImage = null;
    if (image != null) {
      final Rectangle size = image.getBounds();
      this.buttonImage = new Image(this.root.getDisplay(), size.width, size.height);
      final GC gc = new GC(this.buttonImage);
      gc.drawImage(image, 0, 0);
      this.actions.paintOverlay(0, 0, size.width, size.height, size.width, size.height, gc, this.root.getDisplay());
      final String overlay = this.actions.getOverlayText();
      if (overlay != null) {
        final Point extent = gc.textExtent(overlay);
        // The overlay text sits at the bottom-right corner: its extent is subtracted from the
        // image size.
        gc.drawText(overlay, size.width - extent.x, size.height - extent.y, true);
      }
      gc.dispose();
    }
    this.aiButton.setImage(this.buttonImage);
    this.aiButton.setToolTipText(this.actions.getTooltip());
    this.aiButton.setEnabled(this.actions.isEnabled());
    // The old image is freed only after the button holds the new one.
    if (old != null) {
      old.dispose();
    }
  }

  private void closeRepository() {
    if (this.repository != null) {
      this.repository.close();
      // The prefix is dropped with the repository, keeping the two in step.
      this.repository = null;
      this.storePrefix = null;
    }
  }
}
