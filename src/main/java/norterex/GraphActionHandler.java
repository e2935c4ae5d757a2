/*
 * Interface for handlers that apply an action to a single graph node with progress reporting. A
 * handler can also create a GraphAction for a repository context, and may return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphActionHandler extends ActionBase {

   @NotNull
   ActionContext getContext();

   boolean applyTo(@NotNull GraphNode node, @NotNull CommitMapping mapping,
         @NotNull RepoContext context, ProgressMonitor monitor)
         throws RepoException;

   @Nullable
   GraphAction createHandler(RepoContext context);

   /**
    * Lets callers read a handler's context without a null check of their own: a null handler
    * yields null.
    */
   @Nullable
   static ActionContext contextOf(@Nullable GraphActionHandler handler) {
      return handler != null ? handler.getContext() : null;
   }
}
