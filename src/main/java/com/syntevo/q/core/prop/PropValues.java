/*
 * Resolves setting values from one shared table. load fills the table from the configuration file.
 * readBoolean and readInt use describe to find the setting's annotation on the object's class
 * chain, look its key up with get, then convert the value or fall back to the annotation's
 * default.
 */
package com.syntevo.q.core.prop;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The values of the program's settings: {@code preferences.properties} in the configuration
 * directory, then system properties. A setting's key and default come from its annotation.
 */
public final class PropValues {
	public static final String FILE_NAME = "preferences.properties";

	private static final Properties values = new Properties();

	private PropValues() {
	}

	public static synchronized void load(Path configDir) throws IOException {
		// Clearing first drops keys that were removed from the file; without a regular file, only
		// system properties and defaults apply.
		values.clear();
		final Path file = configDir.resolve(FILE_NAME);
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				values.load(reader);
			}
		}
	}

	static synchronized String get(String key, String[] alternates) {
		for (String name : concat(key, alternates)) {
			// For each name a system property beats the file, but names are tried in order, so a
			// file value for the key beats a system property for an alternate.
			final String value = System.getProperty(name, values.getProperty(name));
			if (value != null) {
				return value.trim();
			}
		}
		return null;
	}

	static <A extends Annotation> A describe(Class<?> type, Class<A> annotation) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			A found = c.getAnnotation(annotation);
			// A TYPE_USE annotation on the extends clause also counts; the first class up the
			// chain that has one wins.
			if (found == null && c.getAnnotatedSuperclass() != null) {
				found = c.getAnnotatedSuperclass().getAnnotation(annotation);
			}
			if (found != null) {
				return found;
			}
		}
		throw new IllegalStateException(type.getName() + " lacks @" + annotation.getSimpleName());
	}

	static boolean readBoolean(Object prop) {
		final QPropDescB desc = describe(prop.getClass(), QPropDescB.class);
		final String value = get(desc.key(), desc.alternates());
		// Any text other than true, ignoring case, reads as false, not as the default.
		return value == null ? desc.def() : Boolean.parseBoolean(value);
	}

	static int readInt(Object prop) {
		final QPropDescI desc = describe(prop.getClass(), QPropDescI.class);
		final String value = get(desc.key(), desc.alternates());
		if (value == null) {
			return desc.def();
		}
		try {
			// Values above max are lowered; for example, with max 10 a stored 25 gives 10.
			return Math.min(Integer.parseInt(value), desc.max());
		}
		catch (NumberFormatException e) {
			return desc.def();
		}
	}

	private static String[] concat(String key, String[] alternates) {
		final String[] names = new String[alternates.length + 1];
		names[0] = key;
		System.arraycopy(alternates, 0, names, 1, alternates.length);
		return names;
	}
}
