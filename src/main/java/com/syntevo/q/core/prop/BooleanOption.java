package com.syntevo.q.core.prop;

/**
 * A boolean option described by {@link QPropDescB} on the subclass.
 */
public abstract class BooleanOption {
	public boolean isEnabled() {
		return PropValues.readBoolean(this);
	}
}
