package norterex;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jgit.api.Status;
import org.jetbrains.annotations.NotNull;

/**
 * The changed files of a working tree: paths staged for the commit, changed but not staged, and untracked.
 */
final class FileStatus {
  private final Set<String> staged;
  private final Set<String> unstaged;
  private final Set<String> untracked;

  FileStatus(@NotNull Set<String> staged, @NotNull Set<String> unstaged, @NotNull Set<String> untracked) {
    this.staged = Set.copyOf(staged);
    this.unstaged = Set.copyOf(unstaged);
    this.untracked = Set.copyOf(untracked);
  }

  @NotNull
  static FileStatus of(@NotNull Status status) {
    final Set<String> staged = new TreeSet<>(status.getAdded());
    staged.addAll(status.getChanged());
    staged.addAll(status.getRemoved());
    final Set<String> unstaged = new TreeSet<>(status.getModified());
    unstaged.addAll(status.getMissing());
    unstaged.addAll(status.getConflicting());
    return new FileStatus(staged, unstaged, status.getUntracked());
  }

  @NotNull
  public Set<String> getStaged() {
    return this.staged;
  }

  @NotNull
  public Set<String> getUnstaged() {
    return this.unstaged;
  }

  @NotNull
  public Set<String> getUntracked() {
    return this.untracked;
  }

  public boolean isEmpty() {
    return this.staged.isEmpty() && this.unstaged.isEmpty() && this.untracked.isEmpty();
  }

  public boolean sameChanges(@NotNull FileStatus other) {
    return this.staged.equals(other.staged) && this.unstaged.equals(other.unstaged) && this.untracked.equals(other.untracked);
  }

  /** Identifies this set of changes, so a message generated for it can be found again. */
  @NotNull
  public String getKey() {
    return Integer.toHexString(new TreeSet<>(this.staged).hashCode() * 31 * 31 + new TreeSet<>(this.unstaged).hashCode() * 31 + new TreeSet<>(this.untracked).hashCode());
  }
}
