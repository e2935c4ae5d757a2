/*
 * Three setup states; the constant names are lowercase, so name() returns them as written.
 */
package norterex;

public enum SetupStatus {
    missing,
    present,
    generated
}
