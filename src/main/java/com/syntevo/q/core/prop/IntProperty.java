package com.syntevo.q.core.prop;

/**
 * An integer setting described by {@link QPropDescI} on the subclass.
 */
public abstract class IntProperty {
	public int getValue() {
		return PropValues.readInt(this);
	}
}
