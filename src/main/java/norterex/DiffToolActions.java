/*
 * Declares the action keys of the compare view and wires them in three kinds of method. The
 * register and create methods place keys into context menus and toolbars, the bind methods give
 * them labels and keyboard shortcuts, and registerCompareActions, installActions and
 * installCompareActions attach the handlers that do the work. The same ActionKey constant links a
 * menu entry, its shortcut and its handler, so adding an action means touching each kind of
 * method. installActions registers the handlers here and delegates to registerCompareActions and
 * installCompareActions.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members, so the key constants are shared by every method below.
 */
public final class DiffToolActions
{
	public static final ActionKey takeLeftAction = ActionKey.create( "edit-take-left" );
	public static final ActionKey takeLeftRightAction = ActionKey.create( "edit-take-left-right" );
	public static final ActionKey takeRightAction = ActionKey.create( "edit-take-right" );
	public static final ActionKey takeRightLeftAction = ActionKey.create( "edit-take-right-left" );
	public static final ActionKey ignoreWhitespacesAction = ActionKey.create( "view-ignore-whitespaces" );
	public static final ActionKey ignoreCaseAction = ActionKey.create( "edit-ignore-case-changes" );
	/**
	 * The layout and scroll-sync keys are private, and only this class's view-menu, view-shortcut
	 * and installActions methods use them.
	 */
	private static final ActionKey layoutBesideAction = ActionKey.create( "view-layout-left-beside-right" );
	private static final ActionKey layoutOverAction = ActionKey.create( "view-layout-left-over-right" );
	public static final ActionKey showCurrentLineAction = ActionKey.create( "view-show-current-line-control" );
	private static final ActionKey synchronizeScrollingAction = ActionKey.create( "view-synchronize-scrolling" );
	public static final ActionKey gotoPreviousDiffAction = ActionKey.create( "goto-previous-diff" );
	public static final ActionKey gotoNextDiffAction = ActionKey.create( "goto-next-diff" );

	/**
	 * Creates actions of the main menu.
	 */
	public static ContextMenu createMainActions( String id, boolean isSymmetric, ActionContext context, ActionEvent event )
	{
		// Entries appear in call order: file actions, then edit actions, then take left/right,
		// with a separator between each group.
		ContextMenu actions = new ContextMenu( id );

		CompareMenuActions.addFileActions( actions, context, event );

		actions.addSeparator();

		CompareMenuActions.addEditActions( actions, isSymmetric, context, event );

		actions.addSeparator();

		registerEditActions( actions, context, event );

		return actions;
	}

	/**
	 * Create actions for contexts with "take left/right".
	 */
	public static void registerEditActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		// setToolbar supplies an icon, label and tooltip, which lets these two entries appear as
		// toolbar buttons.
		actions.addAction( takeLeftAction, event, context ).setToolbar( CompareIcons.takeLeft(), CompareTexts.takeLeftLabel(), CompareTexts.takeLeftTooltip() );
		actions.addAction( takeRightAction, event, context ).setToolbar( CompareIcons.takeRight(), CompareTexts.takeRightLabel(), CompareTexts.takeRightTooltip() );
	}

	/**
	 * Define accelerators for "take left/right" contexts.
	 */
	public static void bindEditShortcuts( String shortcutArea, MenuBuilder builder )
	{
		// withKeys receives two modifier/key pairs, so take left binds both Alt+Right and
		// Ctrl|Command+Right; take right mirrors this with the left arrow.
		builder.define( takeLeftAction, CompareTexts.takeLeft() ).inArea( shortcutArea ).withKeys( SWT.ALT, SWT.ARROW_RIGHT, SWT.CTRL | SWT.COMMAND, SWT.ARROW_RIGHT );
		builder.define( takeRightAction, CompareTexts.takeRight() ).inArea( shortcutArea ).withKeys( SWT.ALT, SWT.ARROW_LEFT, SWT.CTRL | SWT.COMMAND, SWT.ARROW_LEFT );
	}

	/**
	 * Creates actions for the View menu.
	 */
	public static void registerViewActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		// Builds the View menu in groups: layout and current-line entries, then the ignore
		// toggles, then view options and compare view actions with scroll sync, then extra view
		// actions.
		actions.addAction( layoutBesideAction, event, context );
		actions.addAction( layoutOverAction, event, context );
		actions.addAction( showCurrentLineAction, event, context );
		actions.addSeparator();

		registerIgnoreWhitespaceActions( actions, context, event );
		actions.addSeparator();

		ViewOptionActions.addActions( actions, context, event );
		CompareMenuActions.addViewActions( actions, context, event );
		actions.addAction( synchronizeScrollingAction, event, context );

		actions.addSeparator();

		CompareMenuActions.addExtraViewActions( actions, context, event );
	}

	/**
	 * Defines accelerators for View menu actions.
	 */
	public static void bindViewShortcuts( @Nullable String shortcutArea, MenuBuilder builder )
	{
		// Ctrl+Shift with 1, 2 and 0 selects side-by-side layout, stacked layout and the
		// current-line control; a null shortcutArea is passed through unchanged.
		builder.define( layoutBesideAction, CompareTexts.layoutLeftBesideRight() ).inArea( shortcutArea ).withKeys( SWT.CTRL | SWT.SHIFT, '1' );
		builder.define( layoutOverAction, CompareTexts.layoutLeftOverRight() ).inArea( shortcutArea ).withKeys( SWT.CTRL | SWT.SHIFT, '2' );
		builder.define( showCurrentLineAction, CompareTexts.showCurrentLine() ).inArea( shortcutArea ).withKeys( SWT.CTRL | SWT.SHIFT, '0' );

		// The ignore actions get labels but no key combinations.
		bindIgnoreShortcuts( shortcutArea, builder );

		ViewOptionActions.bindShortcuts( builder );
		CompareMenuActions.bindViewShortcuts( shortcutArea, builder );
		builder.define( synchronizeScrollingAction, CompareTexts.synchronizeScrolling() ).inArea( shortcutArea );

		CompareMenuActions.bindExtraViewShortcuts( shortcutArea, builder );
	}

	/**
	 * Creates the "Ignore Whitespaces" and "Ignore Case Changes" actions.
	 */
	public static void registerIgnoreWhitespaceActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		// Only the whitespace toggle gets short toolbar texts; the case toggle is added as a plain
		// menu entry.
		actions.addAction( ignoreWhitespacesAction, event, context ).setToolbarTexts( "Ignore WS", "Ignore irrelevant whitespace" );
		actions.addAction( ignoreCaseAction, event, context );
	}

	/**
	 * Installs the compare actions.
	 */
	public static void registerCompareActions( @NotNull RecomputeTarget target, @NotNull CompareSettings settings, @NotNull ActionRegistry actions, @NotNull UndoManager undoManager )
	{
		// The codes 0 to 3 match the parameter positions, so each message names the offending
		// argument.
		if ( target == null ) throwArgumentNull( 0 );
		if ( settings == null ) throwArgumentNull( 1 );
		if ( actions == null ) throwArgumentNull( 2 );
		if ( undoManager == null ) throwArgumentNull( 3 );

		// Both toggles end in target.recompute(), so changing either option reruns the comparison
		// with the new setting.
		Runnable onPreferenceChanged = () -> target.recompute();
		actions.register( ignoreWhitespacesAction, new IgnoreWhitespaceHandler( settings, onPreferenceChanged ), undoManager );
		// The handler toggles the ignore-case setting object taken from settings, and the
		// undoManager lets the toggle take part in undo.
		actions.register( ignoreCaseAction, new ToggleOptionHandler( settings.getIgnoreCaseChanges(), () -> target.recompute() ), undoManager );
	}

	/**
	 * Creates actions for navigation commands.
	 */
	public static ContextMenu createNavigationActions( String shortcutArea, ActionContext context, ActionEvent event )
	{
		// The shortcut area doubles as the menu id.
		ContextMenu actions = new ContextMenu( shortcutArea );
		registerNavigationActions( actions, context, event );
		actions.addSeparator();
		CompareMenuActions.addTextActions( actions, context, event );
		return actions;
	}

	/**
	 * Defines accelerators for text-related actions.
	 */
	public static void bindTextShortcuts( String shortcutArea, MenuBuilder builder )
	{
		// Navigation bindings are defined before the shared text bindings.
		bindNavigationShortcuts( shortcutArea, builder );
		CompareMenuActions.bindTextShortcuts( shortcutArea, builder );
	}

	/**
	 * Installs navigation actions.
	 */
	public static void registerNavigationActions( ContextMenu actions, ActionContext context, ActionEvent event )
	{
		actions.addAction( gotoPreviousDiffAction, event, context ).setToolbar( CompareIcons.previousDiff(), CompareTexts.previousDiffLabel(), CompareTexts.previousDiffTooltip() );
		actions.addAction( gotoNextDiffAction, event, context ).setToolbar( CompareIcons.nextDiff(), CompareTexts.nextDiffLabel(), CompareTexts.nextDiffTooltip() );
	}

	/**
	 * Create accelerators for navigation action bindings.
	 */
	public static void bindNavigationShortcuts( @Nullable String shortcutArea, MenuBuilder builder )
	{
		// F6 goes to the next difference and Shift+F6 to the previous one; modifier 0 means F6
		// alone.
		builder.define( gotoPreviousDiffAction, CompareTexts.previousDiff() ).inArea( shortcutArea ).withKeys( SWT.SHIFT, SWT.F6 );
		builder.define( gotoNextDiffAction, CompareTexts.nextDiff() ).inArea( shortcutArea ).withKeys( 0, SWT.F6 );
	}

	/**
	 * Adds the navigation actions to the given list.
	 */
	public static void addNavigationActions( ActionList actions )
	{
		// Only appends the two keys in previous-then-next order; no menu entry or handler is
		// created here.
		actions.add( gotoPreviousDiffAction );
		actions.add( gotoNextDiffAction );
	}

	/**
	 * Adds all actions together.
	 */
	public static void installActions( @NotNull CompareModel model, @NotNull SettingsHolder provider, @NotNull RollbackMenu rollbackMenu, @NotNull MenuManager actions, @NotNull HandlerRegistry handlers, @NotNull PreferenceStore preferences )
	{
		// Codes 4 to 9 map to the messages "0" to "5", the positions of this method's parameters.
		if ( model == null ) throwArgumentNull( 4 );
		if ( provider == null ) throwArgumentNull( 5 );
		if ( rollbackMenu == null ) throwArgumentNull( 6 );
		if ( actions == null ) throwArgumentNull( 7 );
		if ( handlers == null ) throwArgumentNull( 8 );
		if ( preferences == null ) throwArgumentNull( 9 );

		/*
		 * Actions.
		 */
		handlers.register( CompareMenuActions.saveKey, new SaveHandler( model ) );
		// The file-level commands all get handlers bound to the same model.
		handlers.register( CompareMenuActions.reloadKey, new ReloadHandler( model ) );
		handlers.register( CompareMenuActions.closeKey, new CloseHandler( model ) );
		handlers.register( CompareMenuActions.undoKey, new UndoHandler( model ) );
		handlers.register( CompareMenuActions.redoKey, new RedoHandler( model ) );

		// The boolean selects the source side: true takes the left side, false the right.
		handlers.register( takeLeftAction, new TakeSideHandler( model, true ) );
		handlers.register( takeRightAction, new TakeSideHandler( model, false ) );

		// The model also serves as the RecomputeTarget, and provider.get() must return
		// CompareSettings or this cast throws ClassCastException.
		registerCompareActions( model, (CompareSettings) provider.get(), handlers.getActionRegistry(), handlers.getUndoManager() );

		handlers.register( layoutBesideAction, LayoutHandlers.createBeside( model ) );
		handlers.register( layoutOverAction, LayoutHandlers.createOver( model ) );
		// Binds the current-line toggle to the preference key "compare.showCurrentLine" in the
		// given preference store.
		handlers.register( showCurrentLineAction, new PreferenceToggleHandler( model, preferences, "compare.showCurrentLine", true ) );

		// provider.get() is called again and cast the same way as above.
		handlers.register( synchronizeScrollingAction, new SynchronizeScrollingHandler( model, ((CompareSettings) provider.get()).getSynchronizeScrolling() ) );

		/*
		 * Menus.
		 */
		installCompareActions( model, provider, actions, handlers.getActionRegistry(), handlers.getUndoManager() );
		CompareMenuActions.installEditActions( model, true, rollbackMenu, actions, handlers.getActionRegistry(), handlers.getUndoManager() );
		handlers.register( CompareMenuActions.findKey, new FindHandler( model, actions ) );

		// Navigation handlers are registered last and bind the previous/next keys to the model.
		handlers.register( gotoPreviousDiffAction, DiffNavigationHandlers.createPrevious( model ) );
		handlers.register( gotoNextDiffAction, DiffNavigationHandlers.createNext( model ) );
	}

	/**
	 * Adds all compare-related menus and actions.
	 */
	public static void installCompareActions( @NotNull CompareModel model, @NotNull SettingsHolder provider, @NotNull MenuManager actions, ActionRegistry globalActions, UndoManager undoManager )
	{
		// Codes 10 to 12 map to the messages "0" to "2"; globalActions and undoManager are used
		// without a null check.
		if ( model == null ) throwArgumentNull( 10 );
		if ( provider == null ) throwArgumentNull( 11 );
		if ( actions == null ) throwArgumentNull( 12 );

		// One display handler combines a display-option action and a settings action, both bound
		// to the model.
		ActionHandler displayHandler = CompareActionFactory.createDisplayHandler( new DisplayOptionAction( ((CompareSettings) provider.get()).getDisplayOptions(), model ), new CompareSettingsAction( (CompareSettings) provider.get(), model ), actions );
		CompareMenuActions.installDisplayActions( model, ((CompareSettings) provider.get()).getDisplayOptions(), true, actions, displayHandler, globalActions, undoManager );
		// The settings handler receives the holder itself rather than the CompareSettings it
		// returns.
		globalActions.register( CompareMenuActions.compareSettingsKey, CompareActionFactory.createSettingsHandler( provider ), undoManager );
	}

	private static void bindIgnoreShortcuts( @Nullable String shortcutArea, MenuBuilder builder )
	{
		// Defines labels only, without key combinations, for the two ignore toggles.
		builder.define( ignoreWhitespacesAction, IgnoreActionTexts.getIgnoreWhitespaceText() ).inArea( shortcutArea );
		builder.define( ignoreCaseAction, IgnoreActionTexts.getIgnoreCaseText() ).inArea( shortcutArea );
	}

	/**
	 * Each caller passes its own code, and the message gives the parameter position within that
	 * caller, so several codes produce the same text; unknown codes fall back to "0".
	 */
	private static void throwArgumentNull( int i )
	{
		String errorString = "Argument %s for @NotNull parameter must not be null";
		RuntimeException error;
		switch ( i )
		{
			case 0:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			case 1:
				error = new IllegalArgumentException( String.format( errorString, "1" ) );
				break;
			case 2:
				error = new IllegalArgumentException( String.format( errorString, "2" ) );
				break;
			case 3:
				error = new IllegalArgumentException( String.format( errorString, "3" ) );
				break;
			case 4:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			case 5:
				error = new IllegalArgumentException( String.format( errorString, "1" ) );
				break;
			case 6:
				error = new IllegalArgumentException( String.format( errorString, "2" ) );
				break;
			case 7:
				error = new IllegalArgumentException( String.format( errorString, "3" ) );
				break;
			case 8:
				error = new IllegalArgumentException( String.format( errorString, "4" ) );
				break;
			case 9:
				error = new IllegalArgumentException( String.format( errorString, "5" ) );
				break;
			case 10:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
			case 11:
				error = new IllegalArgumentException( String.format( errorString, "1" ) );
				break;
			case 12:
				error = new IllegalArgumentException( String.format( errorString, "2" ) );
				break;
			default:
				error = new IllegalArgumentException( String.format( errorString, "0" ) );
				break;
		}
		throw error;
	}
}
