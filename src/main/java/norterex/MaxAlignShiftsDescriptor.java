package norterex;

import com.syntevo.q.core.prop.IntPropDesc;
import com.syntevo.q.core.prop.QPropDescI;

/** The option descriptor for programmatically accessing the maximum number of tokens by which a shifted inner-line change is moved back to follow whitespace. */
class MaxAlignShiftsDescriptor extends @QPropDescI( key = "compare.innerlineMaxAlignShifts", max = 1000, def = 4, desc = "The maximum number of tokens by which a shifted inner-line change is moved back to follow whitespace." ) IntPropDesc
{
}
