package norterex;

/**
 * How a note is written.
 */
public enum NoteWriteMode {
  DEFAULT
}
