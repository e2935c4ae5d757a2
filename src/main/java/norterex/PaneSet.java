package norterex;

/**
 * Three values built together for one pane: its lines and the range they cover.
 */
final class PaneSet {
    final Object first;
    final Object second;
    final Object third;

    PaneSet(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
