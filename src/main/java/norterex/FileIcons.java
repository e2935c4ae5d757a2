package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** The icon shown for a file: a sheet with a folded corner, drawn once. */
final class FileIcons
{
	private final Image fileIcon;

	FileIcons( Display display )
	{
		fileIcon = new Image( display, 16, 16 );
		GC gc = new GC( fileIcon );
		gc.setBackground( display.getSystemColor( org.eclipse.swt.SWT.COLOR_WHITE ) );
		gc.fillRectangle( 0, 0, 16, 16 );
		gc.setForeground( display.getSystemColor( org.eclipse.swt.SWT.COLOR_DARK_GRAY ) );
		gc.drawPolygon( new int[] { 3, 1, 10, 1, 13, 4, 13, 14, 3, 14 } );
		gc.drawPolyline( new int[] { 10, 1, 10, 4, 13, 4 } );
		for ( int y = 6; y <= 12; y += 2 )
			gc.drawLine( 5, y, 11, y );
		gc.dispose();
		display.disposeExec( fileIcon::dispose );
	}

	Image getFileIcon()
	{
		return fileIcon;
	}
}
