/*
 * Returns value unless it is null, in which case it returns fallback, which may itself be null.
 */
package norterex;

final class Defaults {
    private Defaults() {
    }

    static <T> T orDefault(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
