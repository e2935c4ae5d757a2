/*
 * Builds the annotation entries of a repository from two JGit configs: the program's settings are
 * read first and the repository's config second. In the LinkedHashMap, a later entry with the same
 * subsection id replaces the earlier one but keeps the earlier one's position. Each subsection is
 * parsed into an AnnotationSpec, and one that fails to parse is logged and skipped without
 * stopping the rest. refNames then collects the distinct notes refs of the result.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotation entries of a repository: sections [norterex-ai-annotation "id"] of the program's
 * settings (for all repositories) and of the repository's Git config, which adds entries or replaces
 * those with the same id.
 */
public record AnnotationConfigSet(@NotNull List<AnnotationSpec> annotations, @NotNull SetupStatus status) {
  /**
   * Returned whenever no entry survives, whether none is configured or every one failed to parse.
   */
  public static final AnnotationConfigSet EMPTY = new AnnotationConfigSet(List.of(), SetupStatus.missing);
  static final String SECTION = "norterex-ai-annotation";

  public static @NotNull AnnotationConfigSet fromSettings(@NotNull Preferences settings, @NotNull Config gitConfig) {
    Map<String, AnnotationSpec> specs = new LinkedHashMap<>();
    read(settings.config(), specs);
    read(gitConfig, specs);
    return specs.isEmpty() ? EMPTY : new AnnotationConfigSet(List.copyOf(specs.values()), SetupStatus.present);
  }

  private static void read(@NotNull Config config, @NotNull Map<String, AnnotationSpec> specs) {
    // Each [norterex-ai-annotation "id"] section yields its id here.
    for (String id : config.getSubsections(SECTION)) {
      try {
        specs.put(id, parse(config, id));
      } catch (InvalidConfigException | PatternSyntaxException e) {
        CommitAnnotator.LOG.warn("Annotation '" + id + "' is skipped: " + e.getMessage());
      }
    }
  }

  private static @NotNull AnnotationSpec parse(@NotNull Config config, @NotNull String id) throws InvalidConfigException {
    String name = config.getString(SECTION, id, "name");
    String notesRef = config.getString(SECTION, id, "notesRef");
    String mode = config.getString(SECTION, id, "mode");
    String diff = config.getString(SECTION, id, "diff");
    String contextLines = config.getString(SECTION, id, "contextLines");
    // Absent keys fall back: name to the id, mode to INTERACTIVE, diff to PER_COMMIT, maxDiffSize
    // to 100000 and timeout to 120 seconds. The timeout is turned into milliseconds, so timeout =
    // 30 gives 30000. contextLines stays null when its key is absent.
    return new AnnotationSpec(id, name != null ? name : id, config.getString(SECTION, id, "prompt"),
                              notesRef != null ? NoteRef.of(notesRef) : null,
                              mode != null ? RunMode.fromValue(mode) : RunMode.INTERACTIVE,
                              diff != null ? DiffMode.fromValue(diff) : DiffMode.PER_COMMIT,
                              pattern(config.getString(SECTION, id, "matchCommitMessageRegex")),
                              pattern(config.getString(SECTION, id, "resolveNoteRegex")),
                              config.getInt(SECTION, id, "maxDiffSize", 100_000),
                              contextLines != null ? config.getInt(SECTION, id, "contextLines", 3) : null,
                              config.getInt(SECTION, id, "timeout", 120) * 1000);
  }

  private static @Nullable Pattern pattern(@Nullable String regex) {
    // DOTALL lets "." match line breaks, so a pattern can span a multi-line message or note.
    return regex != null ? Pattern.compile(regex, Pattern.DOTALL) : null;
  }

  public @NotNull Set<String> refNames() {
    Set<String> names = new LinkedHashSet<>();
    for (AnnotationSpec spec : annotations) {
      // Entries without a notes ref add nothing, and the set keeps each ref name once, in
      // first-seen order.
      if (spec.notesRef() != null) {
        names.add(spec.notesRef().name());
      }
    }
    return names;
  }
}
