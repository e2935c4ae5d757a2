package com.syntevo.q.core.prop;

/**
 * A boolean setting described by {@link QPropDescB} on the subclass.
 */
public abstract class BooleanProp {
	public boolean getValue() {
		return PropValues.readBoolean(this);
	}

	public boolean getBoolean() {
		return getValue();
	}
}
