package norterex;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message area as the composer and the triggers see it.
 */
interface CommitContext {
  /** The text the commit message is written in. */
  @NotNull
  Text getMessageArea();

  /** The repository the commit goes to, or null when none is open. */
  @Nullable
  Repository getRepository();

  /** Opens the AI setup; onConfigured runs on the user interface thread once a provider is stored. */
  void requestSetup(@NotNull Runnable onConfigured);

  /** Told on the user interface thread when a generation has ended. */
  void generationFinished(@NotNull ServiceCall call);
}
