package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Off by default: tagged nodes go directly above their earliest child.
 */
class PrependTaggedNodesProperty extends @QPropDescB(key = "log.graph.layout.prependTaggedNodes",
      def = false,
      needsRestart = false,
      desc = "Set to `true` to show tagged nodes on top of the Log graph instead of directly above their earliest child."
) BooleanProp {

}
