/*
 * Sheet dialog asking for the name of a new group under a parent group. OK starts disabled; each
 * edit re-enables it when the trimmed name is non-null and shows an error when a child of the same
 * parent already has that name. The name is kept only when OK is pressed.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NewGroupDialog extends SimpleDialog implements EditorListener {
  private final RepositoryGroup parentGroup;
  private final GroupStore groupStore;
  private TextEditor nameField;
  private String groupName;

  public NewGroupDialog(@Nullable final RepositoryGroup parentGroup, @NotNull final GroupStore groupStore, @NotNull final WindowContext window) {
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgRepositoryAddGroup", "Enter the group name", "After having created the group, you can move repositories inside it.", window);
    this.parentGroup = parentGroup;
    this.groupStore = groupStore;
    this.setTitle("Add Group");
    this.getButtonBar().setOkText("Add");
    // Stays disabled until editorChanged first runs updateOkState.
    this.getButtonBar().setOkEnabled(false);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite parent) {
    final Composite panel = Layouts.createPanel(parent);
    this.nameField = TextEditor.createLabeled("Group Name", panel);
    this.nameField.configure(false, true);
    this.nameField.focus();
    // Registers the dialog so editorChanged runs on every edit of the name field.
    this.nameField.addEditorListener(this);
    PanelLayout.of(panel).place(this.nameField);
    return panel;
  }

  @Override
  public void editorChanged(@NotNull final EditorEvent event) {
    this.updateOkState();
    // A null trimmed value never matches, so the error message is cleared.
    this.setErrorMessage(this.groupNameExists(this.nameField.getTrimmedValue()) ? "A group with this name already exists." : null);
  }

  @Override
  protected void onOk() {
    // The trimmed text is stored, as the checks above use it. getGroupName returns null until OK
    // is pressed.
    this.groupName = this.nameField.getTrimmedValue();
    super.onOk();
  }

  public String getGroupName() {
    return this.groupName;
  }

  /**
   * Only direct children of parentGroup are compared, by exact equality, so the same name in
   * another or deeper group is allowed.
   */
  private boolean groupNameExists(@Nullable final String s) {
    if (s == null) {
      return false;
    }
    for (final RepositoryGroup g : this.groupStore.getChildGroups(this.parentGroup)) {
      if (Objects.equals(g.getName(), s)) {
        return true;
      }
    }
    return false;
  }

  private void updateOkState() {
    // Depends only on a non-null trimmed name; a duplicate name shows the error but leaves OK
    // enabled.
    this.getButtonBar().setOkEnabled(this.nameField.getTrimmedValue() != null);
  }
}
