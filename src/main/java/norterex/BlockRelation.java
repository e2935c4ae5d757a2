/*
 * Three-valued position relative to a block: before, at or after.
 */
package norterex;

public enum BlockRelation {
  before,
  at,
  after
}
