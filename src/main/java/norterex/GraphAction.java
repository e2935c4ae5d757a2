package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphAction {

   boolean isEnabled();

   /**
    * Execution failures are reported by throwing RepoException.
    */
   Pair execute(@NotNull ExecutionContext entries, @Nullable CommitId entry, CommitMapping owner,
         @NotNull ViewOptions parentCommitId, Selection mapping,
         @NotNull LogSelection selection, @NotNull GraphPresenter handler,
         @NotNull TreeWalkFactory context)
         throws RepoException;

   /**
    * Never null, per the annotation; an action with no requirements returns an empty set.
    */
   @NotNull
   Set getRequiredTypes();
}
