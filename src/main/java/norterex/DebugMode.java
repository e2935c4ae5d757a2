package norterex;

/**
 * Debug mode, switched on by the system property {@code norterex.debug}: enables expensive checks.
 */
public final class DebugMode {
	private DebugMode() {
	}

	public static boolean isEnabled() {
		return Boolean.getBoolean("norterex.debug");
	}
}
