package com.syntevo.q.core.prop;

/**
 * A boolean setting described by {@link QPropDescB} on the subclass.
 */
public abstract class BooleanProperty {
	public boolean isEnabled() {
		return PropValues.readBoolean(this);
	}
}
