package norterex;

import java.util.concurrent.atomic.AtomicBoolean;

/** The display options of the compare editors. */
final class MarkOptions
{
	/** Whether the frames of the changed blocks are drawn (the changes layer). */
	final AtomicBoolean showChangeFrames = new AtomicBoolean( true );
}
