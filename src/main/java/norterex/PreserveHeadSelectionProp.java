/*
 * Declares a live boolean setting, default true, that keeps the HEAD node selected when
 * working-tree auto-selection is turned off.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class PreserveHeadSelectionProp extends @QPropDescB(
      key = "log.graph.wt.preserveHeadSelection",
      def = true,
      needsRestart = false,
      desc = "Defines whether the HEAD node selection should be preserved (only applicable if `log.graph.wt.autoSelection` is disabled)."
) BooleanProperty {

}
