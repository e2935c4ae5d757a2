/*
 * Declares a live boolean setting, default true, that allows the Working Tree, Index or HEAD node
 * to be auto-selected. It is also read under an alternate key.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class WorkingTreeAutoSelectionProp extends @QPropDescB(
      key = "log.graph.wt.autoSelection",
      def = true,
      needsRestart = false,
      alternates = "log.graph.workingTreeAutoSelection",
      desc = "Defines whether the Working Tree, Index or HEAD node should be auto-selected in certain cases."
) BooleanProperty {

}
