/*
 * Interface for a graph action. Callers can ask whether it is enabled and which types it requires,
 * and can run it with the commit, the selections, the presenter and the node factory. A run
 * returns a Pair or throws RepoException.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphAction {

   boolean isEnabled();

   Pair execute(@NotNull ExecutionContext context, @Nullable CommitId commitId, CommitMapping mapping,
         @NotNull ViewOptions options, Selection selection,
         @NotNull LogSelection logSelection, @NotNull GraphPresenter presenter,
         @NotNull TreeWalkFactory nodeFactory)
         throws RepoException;

   @NotNull
   Set getRequiredTypes();
}
