package norterex;

/**
 * A field of a provider panel is empty or malformed; the message is shown to the user.
 */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
