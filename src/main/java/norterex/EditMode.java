package norterex;

/** Whether the text of a side may be changed. */
public enum EditMode
{
	NONE,
	EDIT
}
