package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the request that asks the model for a commit message describing a diff.
 */
class PromptProvider {
  @NotNull
  public String getPrompt(@NotNull String diff) {
    return "Write a git commit message for the changes in the following diff. Reply with the message only: "
           + "a summary line of at most 72 characters, a blank line, then a short description of what changed and why.\n\n"
           + diff;
  }
}
