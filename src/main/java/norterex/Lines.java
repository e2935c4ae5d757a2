package norterex;

import java.util.List;

/**
 * An immutable run of text lines; two runs are equal when their lines are.
 */
final class Lines {
    private final List<String> lines;

    private Lines(List<String> lines) {
        this.lines = lines;
    }

    static Lines of(List<String> lines) {
        return new Lines(List.copyOf(lines));
    }

    int size() {
        return lines.size();
    }

    String get(int index) {
        return lines.get(index);
    }

    Lines subLines(int from, int to) {
        return new Lines(lines.subList(from, to));
    }

    List<String> asList() {
        return lines;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Lines other && lines.equals(other.lines);
    }

    @Override
    public int hashCode() {
        return lines.hashCode();
    }
}
