/*
 * Switch with two shared constants: ENABLED is a ToggleOn, DISABLED a ToggleOff.
 */
package norterex;

public interface Toggle {
    Toggle ENABLED = new ToggleOn();
    Toggle DISABLED = new ToggleOff();

    void activate();

    void deactivate();
}
