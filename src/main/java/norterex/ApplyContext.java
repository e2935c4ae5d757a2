package norterex;

/**
 * The hunk an apply works on and the side its lines are taken from.
 */
final class ApplyContext {
    final DiffHunk hunk;
    final boolean fromLeft;

    ApplyContext(DiffHunk hunk, boolean fromLeft) {
        this.hunk = hunk;
        this.fromLeft = fromLeft;
    }
}
