/*
 * Holds the commit area's config store and draws the AI button images lazily. Each image is cached
 * by name, so each name is drawn once per instance. All cached images are disposed with the
 * display.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The look and feel of the commit message area: its stored settings and the images of the AI button,
 * drawn once per display.
 */
final class LafSettings {
  static final String IMAGE_AI = "ai";
  static final String IMAGE_BUSY = "ai-busy";
  static final String IMAGE_SETUP = "ai-setup";

  private final ConfigStore config;
  private final Display display;
  private final Map<String, Image> images = new HashMap<>();

  LafSettings(@NotNull ConfigStore config, @NotNull Display display) {
    this.config = config;
    this.display = display;
    // The lambda reads the map when the display is disposed, so images drawn after construction
    // are disposed too.
    display.disposeExec(() -> this.images.values().forEach(Image::dispose));
  }

  @NotNull
  public ConfigStore getConfig() {
    return this.config;
  }

  @NotNull
  public Image getImage(@NotNull String name) {
    // Draws only on the first request for a name. Any unknown name gets the default blue "AI"
    // image, cached under its own key.
    return this.images.computeIfAbsent(name, this::draw);
  }

  private Image draw(String name) {
    final int color = switch (name) {
      case IMAGE_BUSY -> SWT.COLOR_DARK_GRAY;
      case IMAGE_SETUP -> SWT.COLOR_DARK_YELLOW;
      default -> SWT.COLOR_DARK_BLUE;
    };
    final String label = name.equals(IMAGE_BUSY) ? "..." : name.equals(IMAGE_SETUP) ? "AI?" : "AI";
    final Image image = new Image(this.display, 24, 16);
    final GC gc = new GC(image);
    try {
      gc.setBackground(this.display.getSystemColor(color));
      gc.fillRoundRectangle(0, 0, 24, 16, 6, 6);
      gc.setForeground(this.display.getSystemColor(SWT.COLOR_WHITE));
      final Point size = gc.textExtent(label);
      // Centers the text in the 24 by 16 rectangle. The final true draws it with a transparent
      // background, so the rounded fill shows through.
      gc.drawText(label, (24 - size.x) / 2, (16 - size.y) / 2, true);
    }
    finally {
      // Disposes the GC even if drawing fails. Only the image is kept.
      gc.dispose();
    }
    return image;
  }
}
