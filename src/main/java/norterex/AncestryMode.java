package norterex;

/**
 * How ancestry between commits is decided; the program knows one way.
 */
public enum AncestryMode {
    DEFAULT
}
