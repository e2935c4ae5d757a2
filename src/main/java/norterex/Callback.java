package norterex;

/**
 * Run when a dialog is confirmed with OK.
 */
public abstract class Callback {
	protected abstract void run();
}
