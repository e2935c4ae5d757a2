/*
 * Immutable value for compact diff context: a context line count, a minimum size and an
 * annotations flag. The constructor is private, so DEFAULT (3, 3, false) is the only instance the
 * class creates.
 */
package norterex;

public class DiffContextConfig {
    public static final DiffContextConfig DEFAULT = new DiffContextConfig(3, 3, false);
    private final int contextLines;
    private final int minSize;
    private final boolean annotations;

    private DiffContextConfig(int contextLines, int minSize, boolean annotations) {
        this.contextLines = contextLines;
        this.minSize = minSize;
        this.annotations = annotations;
    }

    @Override
    public int hashCode() {
        // Example: DEFAULT hashes to 31 * (31 * 3 + 3) + 0 = 2976. This uses the same three fields
        // that equals compares.
        return 31 * (31 * contextLines + minSize) + (annotations ? 1 : 0);
    }

    @Override
    public boolean equals(Object object) {
        // Requires an exact class match, so an instance of a subclass is never equal.
        if (object == null || object.getClass() != DiffContextConfig.class) {
            return false;
        }
        DiffContextConfig diffContextConfig = (DiffContextConfig) object;
        return contextLines == diffContextConfig.contextLines && minSize == diffContextConfig.minSize && annotations == diffContextConfig.annotations;
    }

    @Override
    public String toString() {
        // Example: DEFAULT prints compactContext=3;compactMinSize=3;compactAnnotations=false.
        return "compactContext=" + contextLines + ";compactMinSize=" + minSize + ";compactAnnotations=" + annotations;
    }

    public int getContextLines() {
        return contextLines;
    }

    public int getMinSize() {
        return minSize;
    }

    public boolean getAnnotations() {
        return annotations;
    }
}
