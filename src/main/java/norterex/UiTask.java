package norterex;

import java.io.IOException;

/**
 * A step of the annotator, run in order on its task queue.
 */
@FunctionalInterface
public interface UiTask {
  void run() throws IOException;
}
