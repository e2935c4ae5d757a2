package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * A button's action that shows a state of its own: busy, an overlay drawn over its image, and
 * a setup to offer.
 */
interface StatusDecoration {
  boolean isBusy();

  /** Draws over the button's image, which lies at (x, y) within a button of the given size. */
  void paintOverlay(int x, int y, int width, int height, int imageWidth, int imageHeight, GC gc, Display display);

  @Nullable
  String getOverlayText();

  /** The handler that lets the user set up what the action needs. */
  void setSetupHandler(Runnable onSetupRequested);
}
