package norterex;

import java.util.ArrayList;
import java.util.List;

/** Holds the settings of a tool and tells its listeners when they changed. */
final class SettingsHolder
{
	private final Object settings;
	private final List<Runnable> listeners = new ArrayList<>();

	SettingsHolder( Object settings )
	{
		this.settings = settings;
	}

	Object get()
	{
		return settings;
	}

	void addListener( Runnable listener )
	{
		listeners.add( listener );
	}

	void changed()
	{
		for ( Runnable listener : listeners )
			listener.run();
	}
}
