/*
 * Gathers markers per line number and side into two hash maps, then passes both maps to a new
 * DiffMarkers.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class DiffMarkersBuilder {
    private final Map leftMap = new HashMap<>();
    private final Map rightMap = new HashMap<>();

    /**
     * The number must be non-negative; markers for the same number and side accumulate in one
     * list, in call order, which is created on first use.
     */
    public void addMarker(int number, @NotNull Object marker, @NotNull DiffSide side) {
        if (marker == null) {
            reportNull(0);
        }

        if (side == null) {
            reportNull(1);
        }

        Assertions.check(number >= 0);
        ((List)(side.isLeft() ? this.leftMap : this.rightMap).
                computeIfAbsent(number, (key) -> new ArrayList()))
                .add(marker);
    }

    /**
     * The builder's own maps are passed on, so markers added after build also appear in the built
     * instance.
     */
    public DiffMarkers build(@NotNull Supplier supplier) {
        if (supplier == null) {
            reportNull(2);
        }

        return new DiffMarkers(this.leftMap, this.rightMap, supplier);
    }

    /**
     * Code 0 names parameter 1, code 1 names parameter 2 and code 2 names parameter 0.
     */
    private static void reportNull(int code) {
        Object[] argument = new Object[1];
        switch (code) {
            case 1:
                argument[0] = "2";
                break;
            case 2:
                argument[0] = "0";
                break;
            default:
                argument[0] = "1";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", argument);
        throw new IllegalArgumentException(message);
    }
}
