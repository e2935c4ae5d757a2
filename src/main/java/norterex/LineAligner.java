package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.Sequence;
import org.eclipse.jgit.diff.SequenceComparator;

/**
 * Aligns the lines of two texts inside given hunks (JGit's histogram diff), and the words of each
 * changed block, which become its inner-line changes.
 */
final class LineAligner {
    /**
     * Blocks with more characters than this on a side get no inner-line changes.
     */
    private static final int MAX_INNER_LENGTH = 20000;

    private LineAligner() {
    }

    /**
     * Splits each hunk into consecutive pieces that are either equal on both sides or changed; a
     * hunk without equal lines stays one piece. The left of each hunk lies in left, its right in
     * right. With ignoreWhitespace, lines that differ only in whitespace are equal.
     */
    static AlignResult align(Lines left, Lines right, MatchMode mode, List<LineRange> hunks, CompareOptions options, boolean ignoreWhitespace, Cancellation cancellation) throws AlignException {
        List<LineRange> matches = new ArrayList<>();
        AlignListener listener = new AlignListener();
        for (LineRange hunk : hunks) {
            if (cancellation.isCancelled()) {
                throw new AlignException("Alignment cancelled");
            }
            int leftStart = hunk.getLeftStart();
            int leftEnd = hunk.getLeftEnd() + 1;
            int rightStart = hunk.getRightStart();
            int rightEnd = hunk.getRightEnd() + 1;
            List<String> a = left.subLines(leftStart, leftEnd).asList();
            List<String> b = right.subLines(rightStart, rightEnd).asList();
            EditList edits = new HistogramDiff().diff(new TextComparator(ignoreWhitespace), new TextSequence(a), new TextSequence(b));
            int l = leftStart;
            int r = rightStart;
            for (Edit edit : edits) {
                int editLeft = leftStart + edit.getBeginA();
                int editRight = rightStart + edit.getBeginB();
                if (editLeft > l) {
                    matches.add(new LineRange(l, editLeft - 1, r, editRight - 1));
                }
                LineRange block = new LineRange(editLeft, leftStart + edit.getEndA() - 1, editRight, rightStart + edit.getEndB() - 1);
                matches.add(block);
                addInnerChanges(left, right, block, listener);
                l = leftStart + edit.getEndA();
                r = rightStart + edit.getEndB();
            }
            if (l < leftEnd || r < rightEnd) {
                matches.add(new LineRange(l, leftEnd - 1, r, rightEnd - 1));
            }
        }
        return new AlignResult(listener, matches);
    }

    /**
     * Compares the words of a block that has lines on both sides and records each differing run as
     * a pair of inner-line changes, with spans on every line they touch.
     */
    private static void addInnerChanges(Lines left, Lines right, LineRange block, AlignListener listener) {
        if (block.getLeftEnd() < block.getLeftStart() || block.getRightEnd() < block.getRightStart()) {
            return;
        }
        List<String> a = left.subLines(block.getLeftStart(), block.getLeftEnd() + 1).asList();
        List<String> b = right.subLines(block.getRightStart(), block.getRightEnd() + 1).asList();
        String textA = String.join("", a);
        String textB = String.join("", b);
        if (textA.length() > MAX_INNER_LENGTH || textB.length() > MAX_INNER_LENGTH) {
            return;
        }
        List<Integer> tokensA = tokenize(textA);
        List<Integer> tokensB = tokenize(textB);
        EditList edits = new HistogramDiff().diff(new TextComparator(false), new TextSequence(words(textA, tokensA)), new TextSequence(words(textB, tokensB)));
        List<List<InnerlineSpan>> spansA = new ArrayList<>();
        List<List<InnerlineSpan>> spansB = new ArrayList<>();
        a.forEach(line -> spansA.add(new ArrayList<>()));
        b.forEach(line -> spansB.add(new ArrayList<>()));
        for (Edit edit : edits) {
            TextRange rangeA = toRange(a, tokensA.get(edit.getBeginA()), tokensA.get(edit.getEndA()));
            TextRange rangeB = toRange(b, tokensB.get(edit.getBeginB()), tokensB.get(edit.getEndB()));
            TextRange.pair(rangeA, rangeB);
            addSpans(a, rangeA, spansA);
            addSpans(b, rangeB, spansB);
        }
        for (int i = 0; i < a.size(); i++) {
            listener.add(true, block.getLeftStart() + i, spansA.get(i));
        }
        for (int i = 0; i < b.size(); i++) {
            listener.add(false, block.getRightStart() + i, spansB.get(i));
        }
    }

    private static void addSpans(List<String> lines, TextRange range, List<List<InnerlineSpan>> spans) {
        for (int k = range.getLine(); k <= range.getEndLine(); k++) {
            spans.get(k).add(new InnerlineSpan(range, k, lines.get(k).length()));
        }
    }

    /**
     * The range of characters [from, to) of the joined lines, in line and column.
     */
    private static TextRange toRange(List<String> lines, int from, int to) {
        int[] start = position(lines, from);
        if (to == from) {
            return new TextRange(start[0], start[1], start[0], start[1]);
        }
        int[] last = position(lines, to - 1);
        return new TextRange(start[0], start[1], last[0], last[1] + 1);
    }

    private static int[] position(List<String> lines, int offset) {
        int line = 0;
        while (line < lines.size() - 1 && offset >= lines.get(line).length()) {
            offset -= lines.get(line).length();
            line++;
        }
        return new int[]{line, offset};
    }

    /**
     * Start offsets of the words (runs of letters and digits) and of every other single character,
     * followed by the text's length.
     */
    private static List<Integer> tokenize(String text) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (i == 0 || !Character.isLetterOrDigit(text.charAt(i)) || !Character.isLetterOrDigit(text.charAt(i - 1))) {
                starts.add(i);
            }
        }
        starts.add(text.length());
        return starts;
    }

    private static List<String> words(String text, List<Integer> starts) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i + 1 < starts.size(); i++) {
            words.add(text.substring(starts.get(i), starts.get(i + 1)));
        }
        return words;
    }

    private static final class TextSequence extends Sequence {
        final List<String> items;

        TextSequence(List<String> items) {
            this.items = items;
        }

        @Override
        public int size() {
            return items.size();
        }
    }

    private static final class TextComparator extends SequenceComparator<TextSequence> {
        private final boolean ignoreWhitespace;

        TextComparator(boolean ignoreWhitespace) {
            this.ignoreWhitespace = ignoreWhitespace;
        }

        private String key(TextSequence sequence, int index) {
            String text = sequence.items.get(index);
            return ignoreWhitespace ? text.replaceAll("\\s+", "") : text;
        }

        @Override
        public boolean equals(TextSequence a, int ai, TextSequence b, int bi) {
            return key(a, ai).equals(key(b, bi));
        }

        @Override
        public int hash(TextSequence sequence, int index) {
            return key(sequence, index).hashCode();
        }
    }
}
