package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs long commands (reading changes, asking the model) off the user interface thread.
 */
class CommandRunner {
  public void run(@NotNull String title, @NotNull Runnable command) {
    final Thread thread = new Thread(command, title);
    thread.setDaemon(true);
    thread.start();
  }
}
