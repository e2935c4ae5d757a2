/*
 * Holds left-side and right-side marker maps together with a supplier. The maps are wrapped as
 * read-only views at construction. Instances come from DiffMarkersBuilder.build, or callers use
 * the shared EMPTY constant. sameMarkers and isEmptyMarkers look only at the maps, never at the
 * supplier.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class DiffMarkers {
    /**
     * Shared empty instance whose supplier yields an empty string.
     */
    public static final DiffMarkers EMPTY = new DiffMarkers(Collections.emptyMap(), Collections.emptyMap(), () -> "");
    private final Map leftMarkers;
    private final Map rightMarkers;

    @NotNull
    private final Supplier supplier;

    /**
     * Map equality compares entries, so separately built instances with equal markers match;
     * differing suppliers are ignored.
     */
    public static boolean sameMarkers(DiffMarkers marker1, DiffMarkers marker2) {
        return Objects.equals(marker1.leftMarkers, marker2.leftMarkers) && Objects.equals(marker1.rightMarkers, marker2.rightMarkers);
    }

    /**
     * The maps are wrapped rather than copied, so later changes to the passed maps stay visible
     * through this instance.
     */
    DiffMarkers(Map leftMarkers, Map rightMarkers, @NotNull Supplier callback) {
        if (callback == null) {
            reportNull(0);
        }

        this.leftMarkers = Collections.unmodifiableMap(leftMarkers);
        this.rightMarkers = Collections.unmodifiableMap(rightMarkers);
        this.supplier = callback;
    }

    public Map getLeftMarkers() {
        return leftMarkers;
    }

    public Map getRightMarkers() {
        return rightMarkers;
    }

   /**
    * True only when neither side holds any entry.
    */
   public boolean isEmptyMarkers() {
        return this.leftMarkers.isEmpty() && this.rightMarkers.isEmpty();
    }

    @NotNull
    public Supplier getSupplier() {
        Supplier result = this.supplier;
        if (result == null) {
            reportNull(1);
        }

        return result;
    }

    /**
     * Code 1 reports a null return as IllegalStateException with no argument; every other code
     * names parameter 2 and throws IllegalArgumentException.
     */
    private static void reportNull(int code) {
        String argument;
        switch (code) {
            case 1:
                argument = "@NotNull method must not return null";
                break;
            default:
                argument = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int what = 1;
        switch (code) {
            case 1:
                what = 0;
                break;
            default:
                what = 1;
        }
        Object[] toHandle = new Object[what];
        switch (code) {
            case 1:
                break;
            default:
                toHandle[0] = "2";
                break;
        }

        String message = String.format(argument, toHandle);
        RuntimeException finalException;
        switch (code) {
            case 1:
                finalException = new IllegalStateException(message);
                break;
            default:
                finalException = new IllegalArgumentException(message);
                break;
        }

        throw finalException;
    }
}
