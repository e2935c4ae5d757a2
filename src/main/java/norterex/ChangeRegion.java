package norterex;

/**
 * The pixels (from the top of the text) a block covers in one editor. An empty block is a
 * two-pixel marker; the flags tell whether the other side has lines there.
 */
final class ChangeRegion
{
	final boolean topOther;
	final boolean startOther;
	final int start;
	final int end;
	final BlockRange range;

	ChangeRegion( boolean topOther, boolean startOther, int start, int end, BlockRange range )
	{
		this.topOther = topOther;
		this.startOther = startOther;
		this.start = start;
		this.end = end;
		this.range = range;
	}
}
