/*
 * Abstract holder for both sides of a comparison: contents, binary flags, one label, encodings,
 * revisions, display settings and a read-only flag. The constructor sets all of these once.
 * Subclasses supply content comparison, snapshots and titles.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileContentsPair {
    public final FileContent left;
    public final FileContent right;
    public final boolean leftBinary;
    public final boolean rightBinary;
    /**
     * Only one label is kept, and it belongs to the left side.
     */
    @Nullable
    public final String leftLabel;

    public final FileContent getLeft() {
        return this.left;
    }

    public final FileContent getRight() {
        return this.right;
    }

    @Nullable
    public final FileEncoding leftEncoding;
    @Nullable
    public final FileEncoding rightEncoding;
    @Nullable
    public final FileRevision leftRevision;
    @Nullable
    public final FileRevision rightRevision;
    @NotNull
    public final DisplaySettings leftSettings;
    @NotNull
    public final DisplaySettings rightSettings;
    public final boolean readOnly;

    /**
     * Subclasses define how two pairs compare, what a snapshot holds, and the left, right and
     * common titles; each title may be null.
     */
    protected abstract boolean isSameContent(FileContentsPair other);

    protected abstract Object createSnapshot();

    @Nullable
    protected abstract String getLeftTitle();

    @Nullable
    protected abstract String getRightTitle();

    @Nullable
    protected abstract String getCommonTitle();

    /**
     * Every argument is stored as given; the non-null annotations are not checked here.
     */
    protected FileContentsPair(
            @NotNull FileContent left,
            @NotNull FileContent right,
            boolean leftBinary,
            boolean rightBinary,
            @Nullable String leftLabel,
            @Nullable FileEncoding leftEncoding,
            @Nullable FileEncoding rightEncoding,
            @Nullable FileRevision leftRevision,
            @Nullable FileRevision rightRevision,
            @NotNull DisplaySettings leftSettings,
            @NotNull DisplaySettings rightSettings,
            boolean readOnly) {
        this.left = left;
        this.right = right;
        this.leftBinary = leftBinary;
        this.rightBinary = rightBinary;
        this.leftLabel = leftLabel;
        this.leftEncoding = leftEncoding;
        this.rightEncoding = rightEncoding;
        this.leftRevision = leftRevision;
        this.rightRevision = rightRevision;
        this.leftSettings = leftSettings;
        this.rightSettings = rightSettings;
        this.readOnly = readOnly;
    }
}
