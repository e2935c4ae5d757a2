package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text of a note: header lines ("name: value") up to the first empty line, then the text.
 * The request a note answers is kept in the "prompt" header.
 */
public final class NoteBody {
  private static final Pattern HEADER = Pattern.compile("([a-z][a-z0-9-]*): ?(.*)");

  private final Map<String, String> headers;
  private final String text;

  private NoteBody(@NotNull Map<String, String> headers, @NotNull String text) {
    this.headers = headers;
    this.text = text;
  }

  public static @NotNull NoteBody of(@NotNull String text) {
    return new NoteBody(new LinkedHashMap<>(), text);
  }

  public static @NotNull NoteBody parse(@NotNull String note) {
    Map<String, String> headers = new LinkedHashMap<>();
    String[] lines = note.split("\n", -1);
    int i = 0;
    for (; i < lines.length && !lines[i].isEmpty(); i++) {
      Matcher matcher = HEADER.matcher(lines[i]);
      if (!matcher.matches()) {
        return of(note);
      }
      headers.put(matcher.group(1), matcher.group(2));
    }
    if (i == lines.length) {
      return of(note);
    }
    return new NoteBody(headers, String.join("\n", java.util.Arrays.copyOfRange(lines, i + 1, lines.length)));
  }

  public @Nullable String header(@NotNull String name) {
    return headers.get(name);
  }

  public @NotNull String text() {
    return text;
  }

  /**
   * Records the request text the note answers (its lines joined) in the "prompt" header.
   */
  public @NotNull NoteBody withText(@NotNull String request) {
    return withHeader("prompt", request.replaceAll("\\s*\n\\s*", " ").trim());
  }

  public @NotNull NoteBody withHeader(@NotNull String name, @NotNull String value) {
    Map<String, String> copy = new LinkedHashMap<>(headers);
    copy.put(name, value);
    return new NoteBody(copy, text);
  }

  /**
   * Trims the text; with keepTrailingNewline, one line break stays at its end.
   */
  public @NotNull NoteBody normalized(boolean keepTrailingNewline) {
    String trimmed = text.strip().replace("\r\n", "\n");
    return new NoteBody(headers, keepTrailingNewline ? trimmed + "\n" : trimmed);
  }

  public @NotNull String serialize() {
    StringBuilder out = new StringBuilder();
    headers.forEach((name, value) -> out.append(name).append(": ").append(value).append('\n'));
    return out.append('\n').append(text).toString();
  }
}
