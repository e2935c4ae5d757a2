/*
 * Defines a boolean option through its annotation alone (key, default true, no restart needed);
 * the empty body adds nothing to BooleanProp.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProp;
import com.syntevo.q.core.prop.QPropDescB;

@QPropDescB(
        key = "changes.autoResetIgnoreWhitespace",
        def = true,
        needsRestart = false,
        desc = "By default, 'Ignore Whitespace' will be reset under certain conditions (e.g., when the file selection changes); set this option to `false` to ensure 'Ignore Whitespace' is never reset."
)
class IgnoreWhitespaceResetProp extends BooleanProp {
}
