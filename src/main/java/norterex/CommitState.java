package norterex;

import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * What a commit would be made of right now: the repository's state and its changed files.
 */
final class CommitState {
  private final RepositoryStatus repositoryStatus;
  private final FileStatus fileStatus;

  CommitState(@NotNull RepositoryStatus repositoryStatus, @NotNull FileStatus fileStatus) {
    this.repositoryStatus = repositoryStatus;
    this.fileStatus = fileStatus;
  }

  /** Reads the state of the repository's working tree. */
  @NotNull
  static CommitState read(@NotNull Repository repository) throws IOException, GitAPIException {
    final FileStatus files = FileStatus.of(new Git(repository).status().call());
    return new CommitState(new RepositoryStatus(repository.getBranch(), repository.getRepositoryState()), files);
  }

  @NotNull
  public RepositoryStatus getRepositoryStatus() {
    return this.repositoryStatus;
  }

  @NotNull
  public FileStatus getFileStatus() {
    return this.fileStatus;
  }
}
