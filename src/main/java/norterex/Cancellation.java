package norterex;

/**
 * Lets a long computation stop early; NONE is never cancelled.
 */
interface Cancellation {
    Cancellation NONE = () -> false;

    boolean isCancelled();
}
