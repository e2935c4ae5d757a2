package norterex;

/**
 * A stored configuration value that the program cannot accept.
 */
public class InvalidConfigException extends Exception {
    public InvalidConfigException(String message) {
        super(message);
    }
}
