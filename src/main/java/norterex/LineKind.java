/*
 * Two kinds of line a source reports: text or meta.
 */
package norterex;

public enum LineKind
{
   text, 
   meta
}
