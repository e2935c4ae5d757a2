package norterex;

import java.util.function.Supplier;

/**
 * Internal consistency checks of the diff code; a failed check is a programming error.
 */
final class Check {
    private Check() {
    }

    static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed");
        }
    }

    static void checkWith(boolean condition, Supplier<String> message) {
        if (!condition) {
            throw new IllegalStateException(message.get());
        }
    }

    static <T> T notNull(T value) {
        check(value != null);
        return value;
    }
}
