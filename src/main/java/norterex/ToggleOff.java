/*
 * Toggle whose activate and deactivate both do nothing; it backs Toggle.DISABLED.
 */
package norterex;

class ToggleOff implements Toggle {
    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }
}
