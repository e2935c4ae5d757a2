package norterex;

import org.eclipse.swt.graphics.Color;

/** Gives the foreground color of each character of a line. */
interface LineColorProvider
{
	Color[] getForegrounds( int line, int length, Object data );
}
