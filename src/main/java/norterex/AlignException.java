package norterex;

/**
 * An alignment that could not be finished, for instance because it was cancelled.
 */
class AlignException extends Exception {
    AlignException(String message) {
        super(message);
    }
}
