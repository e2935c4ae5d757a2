/*
 * Identifies one annotation of one commit as a map or set key; equality and hash cover both the
 * annotation id and the commit.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * One annotation of one commit: the entry's id and the commit's ObjectId.
 */
public final class NoteKey {
  final @NotNull String annotationId;
  /**
   * Typed as Object, but the constructor only stores an ObjectId, which toString casts back to.
   */
  final @NotNull Object commit;

  public NoteKey(@NotNull String annotationId, @NotNull ObjectId commit) {
    this.annotationId = annotationId;
    this.commit = commit;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NoteKey other && annotationId.equals(other.annotationId) && commit.equals(other.commit);
  }

  @Override
  public int hashCode() {
    return Objects.hash(annotationId, commit);
  }

  @Override
  public String toString() {
    return annotationId + ":" + ((ObjectId) commit).name();
  }
}
