package norterex;

/**
 * A command that runs on demand.
 */
public abstract class BaseAction {
    protected abstract void run();

    public final void execute() {
        run();
    }
}
