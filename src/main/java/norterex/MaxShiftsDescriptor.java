package norterex;

import com.syntevo.q.core.prop.IntPropDesc;
import com.syntevo.q.core.prop.QPropDescI;

/** The option descriptor for programmatically accessing the maximum number of inner-line changes of a line pair that are shifted to word boundaries. */
class MaxShiftsDescriptor extends @QPropDescI( key = "compare.innerlineMaxShifts", max = 100000, def = 200, desc = "The maximum number of inner-line changes of a line pair that are shifted to word boundaries." ) IntPropDesc
{
}
