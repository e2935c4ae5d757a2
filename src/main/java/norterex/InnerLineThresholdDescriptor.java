package norterex;

import com.syntevo.q.core.prop.IntPropDesc;
import com.syntevo.q.core.prop.QPropDescI;

/**
 * The option descriptor for programmatically accessing inner line change comparison threshold.
 */
class InnerLineThresholdDescriptor extends @QPropDescI( key = "compare.innerlineChangeThreshold", max = 100, def = 50, desc = "The maximum ratio of changed vs. unchanged tokens (in percent) up to which an inner-line change detection will be performed." ) IntPropDesc
{
}
