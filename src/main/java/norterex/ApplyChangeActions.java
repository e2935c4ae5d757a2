package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Action keys for the changes-view apply commands. The id strings are the lookup keys, so renaming
 * one changes which registered action and key bindings it refers to.
 */
public class ApplyChangeActions {
    public static final ActionKey applyInnerlineLeftKey = ActionKey.create("changesView.applyInnerlineLeft");
    public static final ActionKey applyInnerlineRightKey = ActionKey.create("changesView.applyInnerlineRight");
    public static final ActionKey applyLineLeftKey = ActionKey.create("changesView.applyLineLeft");
    public static final ActionKey applyLineRightKey = ActionKey.create("changesView.applyLineRight");
    public static final ActionKey applySelectionLeftKey = ActionKey.create("changesView.applySelectionLeft");
    public static final ActionKey applySelectionRightKey = ActionKey.create("changesView.applySelectionRight");

    /**
     * Registers all six apply actions under the same context, which may be null. Innerline actions
     * get two key strokes each and line actions one. Selection actions get no key stroke.
     */
    public static void addApplyItems(@Nullable String context, ActionRegistry registry) {
        registry.add(applyInnerlineLeftKey, "Apply Innerline Change to Left").setContext(context).setKeyStrokes(0x30000, 0x1000003, KeyModifiers.PRIMARY_MODIFIER | 0x40000 | 0x20000, 0x1000003);
        registry.add(applyInnerlineRightKey, "Apply Innerline Change to Right").setContext(context).setKeyStrokes(0x30000, 0x1000004, KeyModifiers.PRIMARY_MODIFIER | 0x40000 | 0x20000, 0x1000004);
        registry.add(applyLineLeftKey, "Apply Line to Left").setContext(context).setKeyStroke(0x50000, 0x1000003);
        registry.add(applyLineRightKey, "Apply Line to Right").setContext(context).setKeyStroke(0x50000, 0x1000004);
        registry.add(applySelectionLeftKey, "Apply Selection to Left").setContext(context);
        registry.add(applySelectionRightKey, "Apply Selection to Right").setContext(context);
    }

    /**
     * Adds the six apply items first. The two take actions are appended after them only when
     * includeTakeActions is set.
     */
    public static void addContextMenuItems(boolean includeTakeActions, ActionContext context, ActionTable table) {
        ActionGroup group = new ActionGroup("Context menu");
        group.add(applyInnerlineLeftKey, table, context);
        group.add(applyInnerlineRightKey, table, context);
        group.add(applyLineLeftKey, table, context);
        group.add(applyLineRightKey, table, context);
        group.add(applySelectionLeftKey, table, context);
        group.add(applySelectionRightKey, table, context);
        if (includeTakeActions) {
            group.add(DiffToolActions.takeLeftAction, table, context);
            group.add(DiffToolActions.takeRightAction, table, context);
        }
    }
}
