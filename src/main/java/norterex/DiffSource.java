/*
 * Read-only, line-indexed view of a named source: its size, plus per-line kind, text and optional
 * data, spans and ranges.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffSource {
  @NotNull
  String getName();
  
  int size();
  
  LineKind getKind(int line);
  
  String getText(int line);
  
  @Nullable
  Object getData(int line);
  
  @Nullable
  TextSpan[] getSpans(int line);

  @Nullable
  List getRanges(int line);
}
