/*
 * Three-valued side selector: left, right, or both.
 */
package norterex;

public enum LineSide {
  left,
  right,
  both
}
