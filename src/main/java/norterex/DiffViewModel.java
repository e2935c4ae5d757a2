/*
 * View model for a diff: options, focus line, hunk index, loading state, content, controls and
 * listeners for group changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DiffViewModel extends ViewPart {
   void setOptions(@NotNull ViewOptions props);
   void setFocusLine(int position);
   void setHunkIndex(int position);
   void setLoading(boolean isLoading);
   void reload();
   DiffViewControls getControls();
   void addGroupListener(ChangeGroupListener listener);
   @NotNull ViewContent getContent();
   void setContent(@NotNull ViewContent content);
}
