/*
 * Shows a LineModel as one read-only StyledText between two hunk button strips. setModel joins the
 * rows into the text and colors each row that has a marker and a single side. It then overlays
 * that row's inner-line spans, clipped to the row, and hands the hunk list to both strips, which
 * share the text widget. getCurrentOffset gives the caret's row to the apply commands.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * The unified pane: every row of the diff in one read-only text, left lines of a hunk on red
 * before its right lines on green, inner-line changes darker, with hunk buttons on both sides
 * (the left strip applies a hunk to the left, the right strip to the right).
 */
final class UnifiedDiffPane {
    final StyledText styledText;
    private final ButtonPanel leftButtons;
    private final ButtonPanel rightButtons;
    private final Color leftLine;
    private final Color rightLine;
    private final Color leftChange;
    private final Color rightChange;

    UnifiedDiffPane(Composite parent, ApplyLabels labels, ButtonClickListener toLeft, ButtonClickListener toRight) {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
        control.setLayout(layout);
        styledText = new StyledText(control, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        leftButtons = new ButtonPanel(control, styledText, labels, true, toLeft);
        // The left strip is created after the text but moved above it, so the three-column grid
        // lays out the left strip, the text and the right strip in that order.
        leftButtons.canvas.moveAbove(styledText);
        rightButtons = new ButtonPanel(control, styledText, labels, false, toRight);
        styledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        styledText.setFont(parent.getDisplay().getSystemFont());
        leftLine = new Color(255, 228, 228);
        rightLine = new Color(226, 250, 226);
        leftChange = new Color(255, 180, 180);
        rightChange = new Color(160, 235, 160);
    }

    StyledText getTextWidget() {
        return styledText;
    }

    boolean hasFocus() {
        return styledText.isFocusControl();
    }

    /**
     * The caret line, which the apply commands take as their position.
     */
    int getCurrentOffset() {
        return styledText.getLineAtOffset(styledText.getCaretOffset());
    }

    @SuppressWarnings("unchecked")
    void setModel(@Nullable LineModel lines) {
        StringBuilder text = new StringBuilder();
        // A null model gives count 0, so the text is emptied, no row is styled and both strips get
        // an empty hunk list.
        int count = lines == null ? 0 : lines.size();
        for (int row = 0; row < count; row++) {
            String line = lines.getText(row);
            text.append(line);
            // A row gets a line break appended only if it does not already end with one, and the
            // last row gets none, so widget line n is model row n.
            if (row + 1 < count && !TextUtil.endsWithLineBreak(line)) {
                text.append('\n');
            }
        }
        styledText.setText(text.toString());
        List<StyleRange> styles = new ArrayList<>();
        for (int row = 0; row < count; row++) {
            LineSide side = lines.getHunk(row);
            // Rows without a marker, and rows whose hunk side is both, keep the default background
            // and get no inner-line styles.
            if (lines.getMarker(row) == null || side == LineSide.both) {
                continue;
            }
            styledText.setLineBackground(row, 1, side == LineSide.left ? leftLine : rightLine);
            List<InnerlineSpan> spans = (List<InnerlineSpan>) lines.getRanges(row);
            int start = styledText.getOffsetAtLine(row);
            int length = styledText.getLine(row).length();
            for (InnerlineSpan span : spans == null ? List.<InnerlineSpan>of() : spans) {
                // Spans are clipped to the row's text. With a row of length 5, a span 3..9 becomes
                // offset start+3 with length 2, and a span 6..9 is dropped because its begin is
                // not below the clipped end.
                int end = Math.min(span.end(), length);
                if (span.begin() < end) {
                    styles.add(new StyleRange(start + span.begin(), end - span.begin(), null, side == LineSide.left ? leftChange : rightChange));
                }
            }
        }
        // All inner-line ranges are set in one call after the loop, while line backgrounds were
        // set row by row above.
        styledText.setStyleRanges(styles.toArray(StyleRange[]::new));
        List<DiffHunk> hunks = lines == null ? List.of() : (List<DiffHunk>) lines.getLines();
        leftButtons.setHunks(hunks);
        rightButtons.setHunks(hunks);
    }
}
