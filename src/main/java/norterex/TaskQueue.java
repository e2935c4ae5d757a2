/*
 * Runs Runnables one at a time in submission order. submit queues a task and, only when no drain
 * loop is active, hands a single drain loop to the executor. The loop polls under the queue's lock
 * and runs each task outside it, so a task may submit more without blocking.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs submitted tasks one after another, in order, on the given executor.
 */
public final class TaskQueue {
  private final Executor executor;
  private final Deque<Runnable> tasks = new ArrayDeque<>();
  private boolean running;

  public TaskQueue(@NotNull Executor executor) {
    this.executor = executor;
  }

  public synchronized boolean isBusy() {
    return running || !tasks.isEmpty();
  }

  public synchronized void submit(@NotNull Runnable task) {
    tasks.add(task);
    if (!running) {
      running = true;
      executor.execute(this::drain);
    }
  }

  private void drain() {
    while (true) {
      Runnable task;
      synchronized (this) {
        task = tasks.poll();
        if (task == null) {
          // running is cleared under the same lock as the empty poll, so a concurrent submit
          // either sees its task polled or starts a new drain.
          running = false;
          return;
        }
      }
      try {
        task.run();
      } catch (RuntimeException e) {
        CommitAnnotator.LOG.warn("Task failed: " + e);
      }
    }
  }
}
