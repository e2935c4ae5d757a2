/*
 * Adds the show-change-frames action to a context menu and gives its key the label "Show Change
 * Frames" in the menu builder.
 */
package norterex;

/** The display options of the View menu. */
final class ViewOptionActions
{
	static final ActionKey showChangeFramesKey = ActionKey.create( "view-show-change-frames" );

	private ViewOptionActions()
	{
	}

	static void addActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		actions.addAction( showChangeFramesKey, event, context );
	}

	static void bindShortcuts( MenuBuilder builder )
	{
		builder.define( showChangeFramesKey, "Show Change Frames" );
	}
}
