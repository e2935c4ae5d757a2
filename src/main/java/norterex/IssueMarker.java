package norterex;

/** Data of a meta line that reports a problem. */
final class IssueMarker
{
}
