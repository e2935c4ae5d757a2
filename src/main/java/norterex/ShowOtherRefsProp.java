/*
 * Declares a boolean setting, default false, that shows Other refs in the log graph even when the
 * Branches view does not select them.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class ShowOtherRefsProp extends @QPropDescB(key="log.graph.ref.showOther",
      def = false,
      alternates = {"log.graph.showOtherRefs"},
      desc="Set to `true` to show *Other* refs in the Log graph even if not explicitly selected in the *Branches* view."
) BooleanProperty {

}
