package norterex;

final class LinePosition {
    final int index;

    LinePosition(int index) {
        this.index = index;
    }
}
