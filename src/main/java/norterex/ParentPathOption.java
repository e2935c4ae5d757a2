package norterex;

import com.syntevo.q.core.prop.BooleanOption;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Whether a repository added later joins the group that holds most repositories of its directory.
 */
class ParentPathOption extends @QPropDescB(key = "repositories.add.groupByParentPath",
		def = true,
		needsRestart = false,
		desc = "If `true`, a repository added later is put into the group that holds most of the known repositories below its parent directories.") BooleanOption {
}
