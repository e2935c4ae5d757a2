/*
 * Finds the owning panel's button under a point and passes that button's hunk and pressed flag to
 * the panel's listener.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ButtonHitHandler extends HitHandler {
    final ButtonPanel owner;

    ButtonHitHandler(ButtonPanel panel) {
        this.owner = panel;
    }

    @Override
    @Nullable
    protected ClickArea findButton(int x, int y) {
        // List order decides overlapping areas; null means nothing was hit.
        for (ClickArea button : this.owner.buttons) {
            if (button.bounds.contains(x, y)) {
                return button;
            }
        }

        return null;
    }

    @Override
    protected void onClick(ClickArea button) {
        this.owner.listener.buttonClicked(button.item, button.pressed);
    }
}
