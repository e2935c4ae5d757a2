package norterex;

/**
 * Display options of a dialog; the defaults are all there is.
 */
public final class DialogOptions {
}
