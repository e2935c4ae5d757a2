/*
 * Toggle that turns ApplyFailureReporter on when activated and off when deactivated.
 */
package norterex;

class ToggleOn implements Toggle {
    @Override
    public void activate() {
        ApplyFailureReporter.enable();
    }

    @Override
    public void deactivate() {
        ApplyFailureReporter.disable();
    }
}
