/*
 * Maps run modes to the names used in configuration and parses those names back.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of different run modes.
 *
 */
public enum RunMode {
    INTERACTIVE("interactive"),
    BACKGROUND("background");

    private final String wireName;

    /**
     * Requires an exact, case-sensitive match; a null or unknown name such as "Interactive" throws
     * InvalidConfigException.
     */
    public static RunMode fromValue(@Nullable String wireName) throws InvalidConfigException {
        for (RunMode value : values()) {
            if (value.wireName.equals(wireName)) {
                return value;
            }
        }

        throw new InvalidConfigException("Invalid mode '" + wireName + "'");
    }

    RunMode(String wireName) {
        this.wireName = wireName;
    }

    public String getWireName() {
        return this.wireName;
    }
}
