package norterex;

/**
 * Data of a meta line that reports a problem, e.g. a file that could not be read.
 */
final class IssueMarker
{
	final String message;

	IssueMarker( String message )
	{
		this.message = message;
	}
}
