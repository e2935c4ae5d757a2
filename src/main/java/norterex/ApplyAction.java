/*
 * A command that, when run, calls apply on its target with the stored context. Both must be
 * non-null; a null one makes the constructor throw IllegalArgumentException naming that argument's
 * position.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ApplyAction extends BaseAction {
    private final ApplyTarget target;
    private final ApplyContext context;

    public ApplyAction(@NotNull ApplyTarget target, @NotNull ApplyContext context) {
        if (target == null) {
            reportNullArgument(0);
        }

        if (context == null) {
            reportNullArgument(1);
        }

        this.target = target;
        this.context = context;
    }

    @Override
    protected void run() {
        this.target.apply(this.context);
    }

    /**
     * Turns the zero-based parameter index into its text, so a null context reports 'Argument 1'.
     */
    private static void reportNullArgument(int index) {
        Object[] args = new Object[1];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
