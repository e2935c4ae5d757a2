/*
 * Operations of a diff session: per-side layout and marker lookup, row listing, text output,
 * per-line mark updates, and change and dirty flags.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffSession {
  HashableLines getLayout(@NotNull Side eitherSide);
  
  @NotNull
  LineModel getState();
  
  @NotNull
  List getRows(boolean resolveConflicts);
  
  void appendTo(StringBuilder s);
  
  void update(@NotNull Side side, SourceName source, int line, boolean newMark);
  
  void updateAt(SourceName source, int line, boolean newMark);
  
  @Nullable
  RangeMatcher findMarker(@NotNull Side side);
  
  boolean hasChanges();
  
  boolean isDirty();
}
