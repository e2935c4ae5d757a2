package norterex;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/** Tells which of the registered owners holds the focus. */
final class FocusTracker
{
	private final Map<Control, Object> owners = new IdentityHashMap<>();

	void register( Control control, Object owner )
	{
		owners.put( control, owner );
	}

	/** The owner of the focus control, or null when the focus is elsewhere. */
	@Nullable
	Object getFocused()
	{
		Control focus = Display.getCurrent() == null ? null : Display.getCurrent().getFocusControl();
		return focus == null ? null : owners.get( focus );
	}
}
