/*
 * Wraps a label string; toString returns it unchanged, null included.
 */
package norterex;

public class SourceName {
    private final String value;

    public SourceName(String label) {
        this.value = label;
    }

    @Override
    public String toString() {
        return value;
    }
}
