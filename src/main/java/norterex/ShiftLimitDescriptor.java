package norterex;

import com.syntevo.q.core.prop.IntPropDesc;
import com.syntevo.q.core.prop.QPropDescI;

/** The option descriptor for programmatically accessing the maximum number of tokens by which an inner-line change may be shifted to start at a word boundary. */
class ShiftLimitDescriptor extends @QPropDescI( key = "compare.innerlineShiftLimit", max = 1000, def = 8, desc = "The maximum number of tokens by which an inner-line change may be shifted to start at a word boundary." ) IntPropDesc
{
}
