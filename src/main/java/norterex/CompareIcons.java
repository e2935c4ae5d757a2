package norterex;

/** The names of the toolbar icons of the compare actions. */
final class CompareIcons
{
	private CompareIcons()
	{
	}

	static String takeLeft()
	{
		return "take-left";
	}

	static String takeRight()
	{
		return "take-right";
	}

	static String previousDiff()
	{
		return "previous-diff";
	}

	static String nextDiff()
	{
		return "next-diff";
	}
}
