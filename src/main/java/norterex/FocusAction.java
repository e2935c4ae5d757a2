package norterex;

/** Where the caret goes when a change is copied to the other side. */
public enum FocusAction
{
	NONE,
	FOCUS_NEXT_CHANGE,
	FOCUS_CHANGED_EDITOR
}
