/*
 * Holds a button hit area that pairs a bounds rectangle with a diff hunk and a pressed flag, and
 * compares by value on all three.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Rectangle;

final class ClickArea {
    final Rectangle bounds;
    final DiffHunk item;
    final boolean pressed;

    public ClickArea(Rectangle rectangle, DiffHunk item, boolean pressed) {
        // The rectangle is copied, so later changes to the caller's Rectangle do not move this
        // area.
        this.bounds = new Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        this.pressed = pressed;
        this.item = item;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            ClickArea that = (ClickArea)obj;
            return this.pressed == that.pressed && this.bounds.equals(that.bounds) && this.item.equals(that.item);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(this.bounds, this.item, this.pressed);
    }
}
