/*
 * Action bound to one repository location that, when performed, passes that location to the opener
 * with a null second argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OpenRepositoryAction extends UiAction {
  private final RepositoryLocation repository;
  private final RepositoryOpener opener;

  public OpenRepositoryAction(@NotNull final RepositoryLocation repository, @NotNull final RepositoryOpener opener) {
    this.repository = repository;
    this.opener = opener;
  }

  @Override
  protected void perform() {
    this.opener.open(this.repository, null);
  }
}
