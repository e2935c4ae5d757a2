package norterex;

import org.jetbrains.annotations.Nullable;

/** Reports no inner-line changes: changed lines are changed as a whole. */
public final class NoInnerLineComparator implements LineComparator
{
	@Override
	@Nullable
	public int[][] compare( String left, String right )
	{
		return null;
	}
}
