package norterex;

import org.eclipse.swt.SWT;

/** Facts about the platform the program runs on. */
final class Env
{
	private Env()
	{
	}

	/** Whether a control painted from another control's paint listener must be updated explicitly. */
	static boolean requiresExplicitUpdate()
	{
		return "cocoa".equals( SWT.getPlatform() );
	}
}
