package norterex;

/** Thrown where a value reaches code that has no case for it. */
public class UnsupportedModeException extends RuntimeException
{
	public UnsupportedModeException()
	{
	}

	public UnsupportedModeException( String message )
	{
		super( message );
	}

	public UnsupportedModeException( Throwable cause )
	{
		super( cause );
	}
}
