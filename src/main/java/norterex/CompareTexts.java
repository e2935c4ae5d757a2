/*
 * Supplies the compare tool's fixed English labels, menu texts and tooltips through static
 * methods, one per string; the private constructor keeps the class from being instantiated.
 */
package norterex;

/** The labels and tooltips of the compare tool's actions. */
final class CompareTexts
{
	private CompareTexts()
	{
	}

	static String takeLeft()
	{
		return "Take Left";
	}

	static String takeRight()
	{
		return "Take Right";
	}

	/**
	 * Same text as takeLeft(); this variant is the one meant for a toolbar label.
	 */
	static String takeLeftLabel()
	{
		return "Take Left";
	}

	static String takeRightLabel()
	{
		return "Take Right";
	}

	static String takeLeftTooltip()
	{
		// Describes copying from left to right; takeRightTooltip gives the opposite direction.
		return "Copy the change at the caret from the left file to the right one";
	}

	static String takeRightTooltip()
	{
		return "Copy the change at the caret from the right file to the left one";
	}

	static String layoutLeftBesideRight()
	{
		return "Left Beside Right";
	}

	static String layoutLeftOverRight()
	{
		return "Left Over Right";
	}

	static String showCurrentLine()
	{
		return "Show Current Line";
	}

	static String synchronizeScrolling()
	{
		return "Synchronize Scrolling";
	}

	static String previousDiff()
	{
		return "Previous Difference";
	}

	static String nextDiff()
	{
		return "Next Difference";
	}

	/**
	 * Short forms of the previousDiff and nextDiff texts.
	 */
	static String previousDiffLabel()
	{
		return "Previous";
	}

	static String nextDiffLabel()
	{
		return "Next";
	}

	static String previousDiffTooltip()
	{
		return "Go to the previous difference";
	}

	static String nextDiffTooltip()
	{
		return "Go to the next difference";
	}
}
