package norterex;

import com.syntevo.q.core.prop.BooleanOption;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Whether a repository added under a name already used gets a number ("proj 2").
 */
class SameNameOption extends @QPropDescB(key = "repositories.add.numberSameNames",
		def = false,
		needsRestart = false,
		desc = "If `true`, a repository added under a name that another repository already has gets a number, like `proj 2`.") BooleanOption {
}
