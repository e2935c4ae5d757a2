package norterex;

import org.eclipse.swt.widgets.Control;

/** A named set of decorations on a control that can be hidden. */
final class Layer
{
	private final String name;
	private boolean visible = true;
	private Control control;

	Layer( String name )
	{
		this.name = name;
	}

	void attach( Control control )
	{
		this.control = control;
	}

	boolean isVisible()
	{
		return visible;
	}

	void setVisible( boolean visible )
	{
		this.visible = visible;
		if ( control != null && !control.isDisposed() )
			control.redraw();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
