/*
 * Draws one rounded button per hunk on a canvas beside a StyledText and keeps the button
 * rectangles in buttons, where ButtonHitHandler looks up clicks. Layout is rebuilt from the text's
 * current line pixels on every paint, press and setHunks call, so the buttons follow scrolling. A
 * mouse press records the hunk under the pointer and the release clears it, which drives the
 * pressed colour.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * A strip beside the unified pane's text with one button per hunk, level with the hunk's first
 * line, that applies the hunk toward this strip's side. A hunk whose source part is empty gets the
 * hunk deletion label.
 */
final class ButtonPanel {
    /**
     * Rebuilt by layoutButtons, so entries are valid only until the next layout.
     */
    final List<ClickArea> buttons = new ArrayList<>();
    final ButtonClickListener listener;
    final Canvas canvas;
    private final StyledText text;
    private final ApplyLabels labels;
    private final boolean toLeft;
    private final ButtonHitHandler hitHandler = new ButtonHitHandler(this);
    /**
     * Starts empty, so no buttons are drawn until setHunks is called.
     */
    private List<DiffHunk> hunks = List.of();
    @Nullable
    private DiffHunk pressedHunk;

    ButtonPanel(Composite parent, StyledText text, ApplyLabels labels, boolean toLeft, ButtonClickListener listener) {
        this.text = text;
        this.labels = labels;
        this.toLeft = toLeft;
        this.listener = listener;
        canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
        GC gc = new GC(canvas);
        // The canvas is as wide as the wider of the two labels plus 12 pixels, so either label
        // fits in any button.
        int width = Math.max(gc.textExtent(labels.hunkLabel()).x, gc.textExtent(labels.hunkDeletionLabel()).x) + 12;
        gc.dispose();
        GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
        data.widthHint = width;
        canvas.setLayoutData(data);
        canvas.addPaintListener(e -> paint(e.gc));
        // The pressed look is set before the hit handler sees the press and cleared after it saw the release.
        canvas.addListener(SWT.MouseDown, e -> press(e.x, e.y));
        hitHandler.install(canvas);
        // The point (-1, -1) lies outside every button rectangle (they start at x 1), so the
        // release leaves no hunk pressed.
        canvas.addListener(SWT.MouseUp, e -> press(-1, -1));
        // Repaints the strip whenever the text repaints, so buttons stay level with scrolled
        // lines.
        text.addListener(SWT.Paint, e -> canvas.redraw());
    }

    void setHunks(List<DiffHunk> hunks) {
        this.hunks = hunks;
        layoutButtons();
        canvas.redraw();
    }

    /**
     * A point that hits no button sets pressedHunk to null.
     */
    private void press(int x, int y) {
        ClickArea area = hitHandler.findButton(x, y);
        pressedHunk = area == null ? null : area.item;
        layoutButtons();
        canvas.redraw();
    }

    private boolean isDeletion(DiffHunk hunk) {
        return toLeft ? hunk.rightStart() == hunk.rightEnd() : hunk.leftStart() == hunk.rightStart();
    }

    private void layoutButtons() {
        buttons.clear();
        // With apply disabled or the text gone, the list stays empty, so nothing is drawn or
        // clickable.
        if (!labels.getApplyEnabled() || text.isDisposed()) {
            return;
        }
        // Each button is two pixels taller than a text line.
        int height = text.getLineHeight() + 2;
        int width = canvas.getSize().x;
        for (DiffHunk hunk : hunks) {
            // Hunks starting past the text's last line get no button, since getLinePixel needs an
            // existing line.
            if (hunk.getFirstLine() < text.getLineCount()) {
                int y = text.getLinePixel(hunk.getFirstLine());
                // The rectangle leaves one pixel on the left and two on the right of the canvas
                // width.
                buttons.add(new ClickArea(new Rectangle(1, y, width - 3, height), hunk, hunk == pressedHunk));
            }
        }
    }

    private void paint(GC gc) {
        // Laid out again here because the line pixels change with every scroll.
        layoutButtons();
        for (ClickArea button : buttons) {
            Rectangle r = button.bounds;
            gc.setBackground(canvas.getDisplay().getSystemColor(button.pressed ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_WIDGET_BACKGROUND));
            gc.fillRoundRectangle(r.x, r.y, r.width, r.height, 6, 6);
            gc.drawRoundRectangle(r.x, r.y, r.width, r.height, 6, 6);
            String label = isDeletion(button.item) ? labels.hunkDeletionLabel() : labels.hunkLabel();
            Point extent = gc.textExtent(label);
            // Centres the label, so a 60-pixel button with a 40-pixel label draws it 10 pixels in.
            gc.drawText(label, r.x + (r.width - extent.x) / 2, r.y + (r.height - extent.y) / 2, true);
        }
    }
}
