package norterex;

/**
 * Collects the lines of a row's description (its tooltip).
 */
final class DescriptionWriter {
	private final StringBuilder text = new StringBuilder();

	void line(String line) {
		text.append(line).append('\n');
	}

	String toText() {
		return text.toString().stripTrailing();
	}
}
