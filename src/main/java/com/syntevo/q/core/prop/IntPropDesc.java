package com.syntevo.q.core.prop;

/**
 * An integer setting described by {@link QPropDescI} on the subclass.
 */
public abstract class IntPropDesc {
	public int getValue() {
		return PropValues.readInt(this);
	}
}
