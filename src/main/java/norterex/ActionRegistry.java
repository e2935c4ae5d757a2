package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a window: their definitions (label, area, key strokes) and their handlers. Key
 * strokes run the handler of the action defined for them.
 */
public class ActionRegistry implements MenuBuilder, ActionEvent
{
	/** The label, area and key strokes of one action. */
	public static final class Definition
	{
		private final ActionKey key;
		private final String label;
		@Nullable
		private String area;
		private int[] keyStrokes = new int[0];

		Definition( ActionKey key, String label )
		{
			this.key = key;
			this.label = label;
		}

		public Definition setContext( @Nullable String area )
		{
			this.area = area;
			return this;
		}

		public Definition inArea( @Nullable String area )
		{
			return setContext( area );
		}

		/** Sets the key strokes as pairs of modifier mask and key code. */
		public Definition setKeyStrokes( int... modifierKeyPairs )
		{
			this.keyStrokes = modifierKeyPairs.clone();
			return this;
		}

		public Definition withKeys( int... modifierKeyPairs )
		{
			return setKeyStrokes( modifierKeyPairs );
		}

		public Definition setKeyStroke( int modifiers, int keyCode )
		{
			return setKeyStrokes( modifiers, keyCode );
		}

		public ActionKey getKey()
		{
			return key;
		}

		public String getLabel()
		{
			return label;
		}

		@Nullable
		public String getArea()
		{
			return area;
		}

		boolean matches( int modifiers, int keyCode )
		{
			for ( int i = 0; i + 1 < keyStrokes.length; i += 2 )
			{
				if ( keyStrokes[i] == modifiers && keyStrokes[i + 1] == keyCode )
					return true;
			}
			return false;
		}

		/** The first key stroke as menu text, e.g. "Ctrl+Shift+1", or null without one. */
		@Nullable
		String getKeyText()
		{
			if ( keyStrokes.length < 2 )
				return null;
			StringBuilder text = new StringBuilder();
			String[] names = { "Cmd+", "Ctrl+", "Alt+", "Shift+" };
			int[] masks = { SWT.COMMAND, SWT.CTRL, SWT.ALT, SWT.SHIFT };
			for ( int i = 0; i < masks.length; i++ )
				text.append( (keyStrokes[0] & masks[i]) != 0 ? names[i] : "" );
			int code = keyStrokes[1];
			if ( code >= SWT.F1 && code <= SWT.F12 )
				return text + "F" + (code - SWT.F1 + 1);
			if ( code >= SWT.ARROW_UP && code <= SWT.ARROW_RIGHT )
				return text + new String[] { "Up", "Down", "Left", "Right" }[code - SWT.ARROW_UP];
			return text.append( Character.toUpperCase( (char) code ) ).toString();
		}
	}

	private final Map<ActionKey, Definition> definitions = new LinkedHashMap<>();
	private final Map<ActionKey, ActionHandler> handlers = new LinkedHashMap<>();

	public Definition add( ActionKey key, String label )
	{
		Definition definition = new Definition( key, label );
		definitions.put( key, definition );
		return definition;
	}

	@Override
	public Definition define( ActionKey key, String label )
	{
		return add( key, label );
	}

	/**
	 * Lets the handler carry out the action. The undo manager is the one whose history the
	 * handler's edits join; the registry keeps one history for all its handlers.
	 */
	public void register( ActionKey key, ActionHandler handler, @Nullable UndoManager undoManager )
	{
		if ( handler.getActionKey() == null )
			handler.setActionKey( key );
		handlers.put( key, handler );
	}

	@Nullable
	public Definition get( ActionKey key )
	{
		return definitions.get( key );
	}

	@Nullable
	public ActionHandler getHandler( ActionKey key )
	{
		return handlers.get( key );
	}

	/** Runs the action's handler if it has an enabled one; returns whether it ran. */
	public boolean perform( ActionKey key )
	{
		ActionHandler handler = handlers.get( key );
		if ( handler == null || !handler.isEnabled() )
			return false;
		handler.perform();
		return true;
	}

	@Override
	public void actionPerformed( ActionKey key, ActionContext context )
	{
		perform( key );
	}

	/**
	 * Runs the actions whose key strokes are pressed while the focus is inside the control:
	 * those defined for the area and those defined for no area.
	 */
	public void bindKeys( Control scope, @Nullable String area )
	{
		Display display = scope.getDisplay();
		Listener filter = event -> handleKey( scope, area, event );
		display.addFilter( SWT.KeyDown, filter );
		scope.addListener( SWT.Dispose, e -> display.removeFilter( SWT.KeyDown, filter ) );
	}

	private void handleKey( Control scope, @Nullable String area, Event event )
	{
		if ( !(event.widget instanceof Control control) || !isInside( control, scope ) )
			return;
		int modifiers = event.stateMask & SWT.MODIFIER_MASK;
		int keyCode = event.keyCode >= 'A' && event.keyCode <= 'Z' ? Character.toLowerCase( event.keyCode ) : event.keyCode;
		for ( Definition definition : definitions.values() )
		{
			if ( (definition.area == null || Objects.equals( definition.area, area )) && definition.matches( modifiers, keyCode ) && perform( definition.key ) )
			{
				event.doit = false;
				event.type = SWT.None;
				return;
			}
		}
	}

	private static boolean isInside( Control control, Control scope )
	{
		for ( Control c = control; c != null; c = c.getParent() )
		{
			if ( c == scope )
				return true;
		}
		return false;
	}
}
