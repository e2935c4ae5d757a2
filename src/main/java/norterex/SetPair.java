package norterex;

import java.util.HashSet;
import java.util.Set;

/**
 * Pair of sets; both are copied on construction.
 */
public final class SetPair {

    public final Set first;
    public final Set second;

    public SetPair(Set first, Set second) {
        // Later changes to the caller's sets do not show in this pair.
        this.first = new HashSet(first);
        this.second = new HashSet(second);
    }
}
