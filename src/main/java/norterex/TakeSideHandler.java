package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Copies the change at the caret from one side to the other ({@link MergeApplier}); the caret then
 * goes on to the next change.
 */
final class TakeSideHandler extends ActionHandler
{
	private final CompareModel model;
	private final boolean fromLeft;
	private final MergeApplier applier;

	TakeSideHandler( CompareModel model, boolean fromLeft )
	{
		this.model = model;
		this.fromLeft = fromLeft;
		this.applier = new MergeApplier( model.getLeftSide(), model.getRightSide(), model.getFocusTracker(), true )
		{
			@Override
			protected FocusAction resolveAction( MergeChange command )
			{
				return FocusAction.FOCUS_NEXT_CHANGE;
			}
		};
	}

	@Override
	protected void dispatchAction()
	{
		BlockRange change = model.getChangeAtCaret();
		if ( change == null )
			return;
		applier.applyChange( change, change, fromLeft );
		model.recompute();
	}

	@Override
	public boolean isEnabled()
	{
		MergeEditor target = fromLeft ? model.getRightSide() : model.getLeftSide();
		return target.isWritable() && model.getChangeAtCaret() != null;
	}
}
