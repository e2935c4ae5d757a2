package norterex;

import java.util.List;

/** The changes of one editor, for the overview ruler: where they are and how to go there. */
interface ChangeNavigator
{
	List<BlockRange> getChanges();

	/** The line of the change in this editor. */
	int getLine( BlockRange change );

	/** The number of lines the change has in this editor. */
	int getLineCount( BlockRange change );

	org.eclipse.swt.graphics.Color getColor( BlockRange change );

	void goTo( BlockRange change );
}
