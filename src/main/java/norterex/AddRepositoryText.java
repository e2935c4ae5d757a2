/*
 * Supplies fixed user-facing strings for adding or creating a repository; only the add-or-create
 * label is passed through Labels.dialogLabel, the others are plain literals.
 */
package norterex;

public final class AddRepositoryText {
  public static String addOrCreateLabel() {
    return Labels.dialogLabel("Add or Create");
  }

  public static String repositoryLabel() {
    return "Repository";
  }

  public static String selectRepositoryDescription() {
    return "Select the repository which should be opened or where a new one should be created.";
  }

  public static String addOrCreateTitle() {
    return "Add or Create Repository";
  }
}
