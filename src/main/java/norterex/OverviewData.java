package norterex;

import org.eclipse.swt.graphics.Color;

/** Further lines the overview ruler marks, e.g. the lines a search found. */
final class OverviewData
{
	final int[] lines;
	final Color color;

	OverviewData( int[] lines, Color color )
	{
		this.lines = lines;
		this.color = color;
	}
}
