package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A Git object id: JGit's ObjectId, so it can be handed to JGit directly.
 */
public final class ObjectId extends org.eclipse.jgit.lib.ObjectId {
  private ObjectId(@NotNull AnyObjectId id) {
    super(id);
  }

  public static @NotNull ObjectId of(@NotNull AnyObjectId id) {
    return id instanceof ObjectId own ? own : new ObjectId(id);
  }

  @Override
  public String toString() {
    return name();
  }

  public static @NotNull ObjectId parse(@NotNull String name) {
    return new ObjectId(fromString(name));
  }
}
