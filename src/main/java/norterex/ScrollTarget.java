/*
 * Five scroll choices: first change, last change, or three ways to preserve position.
 */
package norterex;

public enum ScrollTarget {
    TO_FIRST_CHANGE,
    TO_LAST_CHANGE,
    PRESERVE,
    PRESERVE_RIGHT_FROM_LEFT,
    PRESERVE_LEFT_FROM_RIGHT
}
