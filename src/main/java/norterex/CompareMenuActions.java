package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

/** The file, edit, view and text actions of the compare tool's menus. */
final class CompareMenuActions
{
	static final ActionKey saveKey = ActionKey.create( "file-save" );
	static final ActionKey reloadKey = ActionKey.create( "file-reload" );
	static final ActionKey closeKey = ActionKey.create( "file-close" );
	static final ActionKey undoKey = ActionKey.create( "edit-undo" );
	static final ActionKey redoKey = ActionKey.create( "edit-redo" );
	static final ActionKey findKey = ActionKey.create( "edit-find" );
	static final ActionKey compareSettingsKey = ActionKey.create( "view-compare-settings" );

	private CompareMenuActions()
	{
	}

	static void addFileActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		actions.addAction( saveKey, event, context );
		actions.addAction( reloadKey, event, context );
		actions.addAction( closeKey, event, context );
	}

	/** Undo and Redo; both sides of the two-file comparison share them, symmetric or not. */
	static void addEditActions( ContextMenu actions, boolean isSymmetric, ActionContext context, ActionEvent event )
	{
		actions.addAction( undoKey, event, context );
		actions.addAction( redoKey, event, context );
	}

	static void addViewActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		actions.addAction( compareSettingsKey, event, context );
	}

	/** The two-file comparison has no further view actions. */
	static void addExtraViewActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
	}

	static void addTextActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		actions.addAction( findKey, event, context );
	}

	static void bindViewShortcuts( @Nullable String shortcutArea, MenuBuilder builder )
	{
		builder.define( compareSettingsKey, "Compare Settings..." ).inArea( shortcutArea );
	}

	static void bindExtraViewShortcuts( @Nullable String shortcutArea, MenuBuilder builder )
	{
	}

	/** The keys of the file, edit and text actions. */
	static void bindTextShortcuts( @Nullable String shortcutArea, MenuBuilder builder )
	{
		builder.define( saveKey, "Save" ).inArea( shortcutArea ).withKeys( SWT.MOD1, 's' );
		builder.define( reloadKey, "Reload" ).inArea( shortcutArea ).withKeys( 0, SWT.F5 );
		builder.define( closeKey, "Close" ).inArea( shortcutArea ).withKeys( SWT.MOD1, 'w' );
		builder.define( undoKey, "Undo" ).inArea( shortcutArea ).withKeys( SWT.MOD1, 'z' );
		builder.define( redoKey, "Redo" ).inArea( shortcutArea ).withKeys( SWT.MOD1, 'y', SWT.MOD1 | SWT.SHIFT, 'z' );
		builder.define( findKey, "Find..." ).inArea( shortcutArea ).withKeys( SWT.MOD1, 'f' );
	}

	/** Keeps the Undo and Redo items in step with the history when the sides can be edited. */
	static void installEditActions( CompareModel model, boolean editable, RollbackMenu rollbackMenu, MenuManager actions, ActionRegistry globalActions, UndoManager undoManager )
	{
		if ( editable )
			rollbackMenu.install( actions );
	}

	/** Registers the display option's handler. */
	static void installDisplayActions( CompareModel model, MarkOptions displayOptions, boolean enabled, MenuManager actions, ActionHandler displayHandler, ActionRegistry globalActions, UndoManager undoManager )
	{
		if ( enabled )
			globalActions.register( ViewOptionActions.showChangeFramesKey, displayHandler, undoManager );
		model.applyDisplayOptions();
	}
}
