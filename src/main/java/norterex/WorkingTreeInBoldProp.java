/*
 * Declares a live integer setting, at most 2 and default 1, that decides when the Working Tree or
 * Index node is drawn in bold. The values are 0 for never, 1 for only if changed and 2 for always.
 */
package norterex;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class WorkingTreeInBoldProp extends @QPropDescI(
      key = "log.graph.draw.workingTreeInBold",
      def = 1,
      max = 2,
      needsRestart = false,
      alternates = {"log.graph.showWorkingTreeInBold"},
      desc = "Defines whether in the Log the Working Tree (or Index) node is shown in bold."
       + " 0=never, 1=only if changed, 2=always"
) IntProperty {

}
