/*
 * Starts the compare window: main reads the two paths, finds the configuration directory and runs
 * the SWT event loop, while the constructor wires settings, model, actions, menus and key bindings
 * onto the shell. The settings are loaded from compare.properties in the configuration directory
 * before CompareModel is built, so the model starts with the stored options. Shortcuts are bound
 * into the "compare" area before installActions runs and the menus are filled, keys are bound to
 * the shell after that, and menus.update runs last.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.syntevo.q.core.prop.PropValues;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * The compare tool: two files side by side, with the menus, key bindings and handlers of
 * {@link DiffToolActions}. Its preferences are kept in the configuration directory given by the
 * system property {@code norterex.configDir} (default {@code ~/.norterex}).
 */
public final class CompareTool
{
	/**
	 * Shortcut area name shared by the three bind calls, the navigation actions and
	 * registry.bindKeys; all of them must use this same string.
	 */
	static final String SHORTCUT_AREA = "compare";

	private final CompareModel model;
	private final ActionRegistry registry = new ActionRegistry();
	private final MenuManager menus = new MenuManager( registry );

	/** Opens the compare window on the two files in the shell. */
	CompareTool( Shell shell, Path leftPath, Path rightPath, Path configDir )
	{
		PreferenceStore preferences = new PreferenceStore( configDir.resolve( "compare.properties" ) );
		CompareSettings settings = new CompareSettings();
		settings.load( preferences );
		SettingsHolder provider = new SettingsHolder( settings );
		shell.setLayout( new FillLayout() );
		model = new CompareModel( shell, leftPath, rightPath, provider, preferences );

		// A single undo manager serves both the handler registry and the rollback menu.
		UndoManager undoManager = model.getUndoManager();
		HandlerRegistry handlers = new HandlerRegistry( registry, undoManager );
		DiffToolActions.bindEditShortcuts( SHORTCUT_AREA, registry );
		DiffToolActions.bindViewShortcuts( SHORTCUT_AREA, registry );
		DiffToolActions.bindTextShortcuts( SHORTCUT_AREA, registry );
		DiffToolActions.installActions( model, provider, new RollbackMenu( undoManager ), menus, handlers, preferences );

		ActionContext context = ActionContext.forWindow( shell, null );
		ContextMenu view = new ContextMenu( "view" );
		DiffToolActions.registerViewActions( view, context, registry );
		// The bar receives three menus in this order: File, View, Navigate.
		Menu bar = new Menu( shell, SWT.BAR );
		menus.fill( bar, "&File", DiffToolActions.createMainActions( "main", true, context, registry ) );
		menus.fill( bar, "&View", view );
		menus.fill( bar, "&Navigate", DiffToolActions.createNavigationActions( SHORTCUT_AREA, context, registry ) );
		shell.setMenuBar( bar );
		registry.bindKeys( shell, SHORTCUT_AREA );
		menus.update();
	}

	CompareModel getModel()
	{
		return model;
	}

	ActionRegistry getRegistry()
	{
		return registry;
	}

	public static void main( String[] args ) throws IOException
	{
		// A wrong argument count exits with status 2 before any display or window is created.
		if ( args.length != 2 )
		{
			System.err.println( "Usage: CompareTool <left file> <right file>" );
			System.exit( 2 );
		}
		// The norterex.configDir property wins; without it the directory is ".norterex" under
		// user.home, for example /home/u/.norterex.
		Path configDir = Paths.get( System.getProperty( "norterex.configDir", Paths.get( System.getProperty( "user.home" ), ".norterex" ).toString() ) );
		// Loaded before the constructor, whose settings.load consults IgnoreWhitespaceResetProp.
		PropValues.load( configDir );
		Display display = new Display();
		Shell shell = new Shell( display );
		shell.setSize( 1100, 700 );
		new CompareTool( shell, Paths.get( args[0] ), Paths.get( args[1] ), configDir );
		shell.open();
		// Dispatches events until the shell is closed and sleeps while the queue is empty; the
		// display is disposed only after the loop ends.
		while ( !shell.isDisposed() )
		{
			if ( !display.readAndDispatch() )
				display.sleep();
		}
		display.dispose();
	}
}
