package norterex;

import com.syntevo.q.core.prop.IntPropDesc;
import com.syntevo.q.core.prop.QPropDescI;

/** The option descriptor for programmatically accessing the length up to which identical runs between two inner-line changes are joined into one change. */
class SmallIdenticalThresholdDescriptor extends @QPropDescI( key = "compare.innerlineSmallIdenticalThreshold", max = 1000, def = 2, desc = "Identical runs of up to this many characters between two inner-line changes are joined into one change." ) IntPropDesc
{
}
