package norterex;

/**
 * The button that closed a dialog.
 */
public enum DialogResult {
  OK,
  CANCEL
}
