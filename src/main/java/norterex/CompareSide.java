package norterex;

/** The side of a comparison an editor shows. */
public enum CompareSide
{
	LEFT,
	RIGHT;

	public boolean isLeft()
	{
		return this == LEFT;
	}

	public EditorSide getKind()
	{
		return isLeft() ? EditorSide.LEFT : EditorSide.RIGHT;
	}
}
