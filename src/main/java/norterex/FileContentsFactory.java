/*
 * Creates a FileContentsPair from two file contents and their per-side details.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileContentsFactory {
    /**
     * Only the two contents and the four display settings are declared non-null; the label,
     * encodings and revisions may be null.
     */
    FileContentsPair createFileContents(
            @NotNull FileContent file1,
            @NotNull FileContent file2,
            boolean leftBinary,
            boolean rightBinary,
            @Nullable String label,
            @Nullable FileEncoding leftEncoding,
            @Nullable FileEncoding rightEncoding,
            @Nullable FileRevision leftRevision,
            @Nullable FileRevision rightRevision,
            @NotNull DisplaySettings firstSettings,
            @NotNull DisplaySettings secondSettings,
            @NotNull DisplaySettings thirdSettings,
            @NotNull DisplaySettings fourthSettings,
            boolean readOnly);
}
