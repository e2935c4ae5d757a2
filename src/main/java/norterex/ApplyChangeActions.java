/*
 * Declares six action keys for applying innerline, line and selection changes in either direction,
 * and wires them into a registry and a context menu. addApplyItems gives each key its title, the
 * caller's context and, for four of them, keystrokes. addContextMenuItems puts the same six keys,
 * in the same order, into one group. The caller can have the two take actions appended after them.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public class ApplyChangeActions {
    public static final ActionKey applyInnerlineLeftKey = ActionKey.create("changesView.applyInnerlineLeft");
    public static final ActionKey applyInnerlineRightKey = ActionKey.create("changesView.applyInnerlineRight");
    public static final ActionKey applyLineLeftKey = ActionKey.create("changesView.applyLineLeft");
    public static final ActionKey applyLineRightKey = ActionKey.create("changesView.applyLineRight");
    public static final ActionKey applySelectionLeftKey = ActionKey.create("changesView.applySelectionLeft");
    public static final ActionKey applySelectionRightKey = ActionKey.create("changesView.applySelectionRight");

    public static void addApplyItems(@Nullable String context, ActionRegistry registry) {
        // Each innerline action gets two modifier/key pairs: Alt+Shift+arrow, and the primary
        // modifier plus Ctrl+Shift+arrow. The line actions get a single Alt+Ctrl+arrow stroke.
        registry.add(applyInnerlineLeftKey, "Apply Innerline Change to Left").setContext(context).setKeyStrokes(SWT.ALT | SWT.SHIFT, SWT.ARROW_LEFT, KeyModifiers.PRIMARY_MODIFIER | SWT.CTRL | SWT.SHIFT, SWT.ARROW_LEFT);
        registry.add(applyInnerlineRightKey, "Apply Innerline Change to Right").setContext(context).setKeyStrokes(SWT.ALT | SWT.SHIFT, SWT.ARROW_RIGHT, KeyModifiers.PRIMARY_MODIFIER | SWT.CTRL | SWT.SHIFT, SWT.ARROW_RIGHT);
        registry.add(applyLineLeftKey, "Apply Line to Left").setContext(context).setKeyStroke(SWT.ALT | SWT.CTRL, SWT.ARROW_LEFT);
        registry.add(applyLineRightKey, "Apply Line to Right").setContext(context).setKeyStroke(SWT.ALT | SWT.CTRL, SWT.ARROW_RIGHT);
        // The selection actions get a title and context but no keystroke.
        registry.add(applySelectionLeftKey, "Apply Selection to Left").setContext(context);
        registry.add(applySelectionRightKey, "Apply Selection to Right").setContext(context);
    }

    public static void addContextMenuItems(boolean includeTakeActions, ActionContext context, ActionTable table) {
        ActionGroup group = new ActionGroup("Context menu");
        group.add(applyInnerlineLeftKey, table, context);
        group.add(applyInnerlineRightKey, table, context);
        group.add(applyLineLeftKey, table, context);
        group.add(applyLineRightKey, table, context);
        group.add(applySelectionLeftKey, table, context);
        group.add(applySelectionRightKey, table, context);
        // The take-left and take-right actions come after all six apply keys, and only when
        // includeTakeActions is true.
        if (includeTakeActions) {
            group.add(DiffToolActions.takeLeftAction, table, context);
            group.add(DiffToolActions.takeRightAction, table, context);
        }
    }
}
