package norterex;

/**
 * The display state of one character of a diff line; BLANK carries no highlight.
 */
final class Cell {
    static final Cell BLANK = new Cell();

    private Cell() {
    }
}
