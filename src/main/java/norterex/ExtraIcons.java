package norterex;

/**
 * Further row icons; the log has none beyond its IconSet.
 */
final class ExtraIcons {
	static final ExtraIcons NONE = new ExtraIcons();

	private ExtraIcons() {
	}
}
