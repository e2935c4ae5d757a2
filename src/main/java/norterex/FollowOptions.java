/*
 * Immutable bundle of four follow settings: a rename tracker, two boolean flags and a merge follow
 * mode. The constructor rejects a null tracker with IllegalArgumentException, stores the other
 * three values as given, and toString prints all four in one parenthesised, semicolon-separated
 * line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FollowOptions {
    final RenameTracker followRenames;
    final boolean stopAtAdditions;
    final MergeFollowMode mergeFollowMode;
    final boolean iterateRenamesUpwards;

    public FollowOptions(@NotNull RenameTracker followRenames, boolean stopAtAdditions, MergeFollowMode mergeFollowMode, boolean iterateRenamesUpwards) {
        if (followRenames == null) {
            reportNull(0);
        }

        this.followRenames = followRenames;
        this.stopAtAdditions = stopAtAdditions;
        this.mergeFollowMode = mergeFollowMode;
        this.iterateRenamesUpwards = iterateRenamesUpwards;
    }

    @Override
    public String toString() {
        return "(followRenames=" + this.followRenames + ";stopAtAdditions=" + this.stopAtAdditions + ";mergeFollowMode=" + this.mergeFollowMode + ";iterateRenamesUpwards=" + this.iterateRenamesUpwards + ")";
    }

    private static void reportNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
}
