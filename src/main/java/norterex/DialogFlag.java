package norterex;

/**
 * Options of a message or error dialog.
 */
public enum DialogFlag {
  /** The message is further information, shown below the header. */
  dialogFutherInformation
}
