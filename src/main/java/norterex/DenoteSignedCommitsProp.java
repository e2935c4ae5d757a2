/*
 * Declares a live boolean setting, default true, that decides whether signed commits get an icon
 * in the log graph. It is also read under an alternate key.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

class DenoteSignedCommitsProp extends @QPropDescB(key="log.graph.draw.denoteSignedCommits",
      def=true,
      needsRestart = false,
      alternates = {"log.graph.denoteSignedCommits"},
      desc="By default, NorteRex will denote signed commits by a specific icon. To skip this icon, set this option to `false`."
) BooleanProperty {

}
