package norterex;

final class Strings {
    private Strings() {
    }

    /**
     * A blank line has no characters at all, not even a line break; only a side's last line can be one.
     */
    static boolean isBlank(String line) {
        return line == null || line.isEmpty();
    }
}
