package norterex;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

/**
 * Turns mouse presses on a control into clicks on the button areas it finds: a click is a press
 * and release of the left button on the same area.
 */
abstract class HitHandler extends MouseAdapter {
    @Nullable
    private ClickArea pressedArea;

    @Nullable
    protected abstract ClickArea findButton(int x, int y);

    protected abstract void onClick(ClickArea button);

    void install(Control control) {
        control.addMouseListener(this);
    }

    @Override
    public void mouseDown(MouseEvent e) {
        pressedArea = e.button == 1 ? findButton(e.x, e.y) : null;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        ClickArea area = pressedArea;
        pressedArea = null;
        if (area != null && e.button == 1 && area.equals(findButton(e.x, e.y))) {
            onClick(area);
        }
    }
}
