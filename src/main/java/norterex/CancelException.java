package norterex;

/**
 * The user cancelled a running task.
 */
public class CancelException extends Exception {
    public CancelException(String message) {
        super(message);
    }
}
