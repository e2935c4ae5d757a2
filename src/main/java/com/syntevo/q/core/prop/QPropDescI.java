package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an integer setting: its key, default, largest value, older keys and description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescI {
	String key();

	int def();

	int max() default Integer.MAX_VALUE;

	boolean needsRestart() default true;

	String[] alternates() default {};

	String desc();
}
