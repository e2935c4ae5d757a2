package norterex;

/**
 * A dialog callback that names the confirmation onConfirmed.
 */
public abstract class DialogCallback extends Callback {
	protected abstract void onConfirmed();

	@Override
	protected final void run() {
		onConfirmed();
	}
}
