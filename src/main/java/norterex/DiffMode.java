/*
 * Maps diff modes to the string names used in configuration and parses them back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of different diff modes.
 *
 */
public enum DiffMode {
    PER_COMMIT("perCommit"),
    PAIR("pair");

    private final String wireName;

    /**
     * Requires an exact, case-sensitive match; a null or unknown name such as "PerCommit" throws
     * InvalidConfigException.
     */
    public static DiffMode fromValue(@Nullable String wireName) throws InvalidConfigException {
        for (DiffMode value : values()) {
            if (value.wireName.equals(wireName)) {
                return value;
            }
        }

        throw new InvalidConfigException("Invalid diff '" + wireName + "'");
    }

    DiffMode(String wireName) {
        this.wireName = wireName;
    }

    public String getWireName() {
        return this.wireName;
    }
}
