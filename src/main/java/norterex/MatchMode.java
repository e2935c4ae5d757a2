package norterex;

/**
 * How lines are matched when a diff is aligned; None compares them as they are.
 */
enum MatchMode {
    None
}
