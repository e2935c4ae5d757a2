package norterex;

import java.util.List;

import org.eclipse.swt.custom.StyledText;

/** Keeps the horizontal scroll position of other texts equal to that of one text. */
final class ScrollSynchronizer
{
	private final StyledText source;
	private final List<StyledText> targets;

	ScrollSynchronizer( StyledText source, List<StyledText> targets )
	{
		this.source = source;
		this.targets = targets;
	}

	void sync()
	{
		for ( StyledText target : targets )
		{
			if ( !target.isDisposed() && target.getHorizontalPixel() != source.getHorizontalPixel() )
				target.setHorizontalPixel( source.getHorizontalPixel() );
		}
	}
}
