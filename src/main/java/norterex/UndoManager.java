package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.StyledText;

/**
 * One undo history for the edits of several texts, in the order they were made. Typing on in one
 * place joins the previous step.
 */
final class UndoManager
{
	/** One edit: the text at start, length characters long, replaced what is in replaced. */
	private static final class Step
	{
		final StyledText text;
		final int start;
		int length;
		String replaced;

		Step( StyledText text, int start, int length, String replaced )
		{
			this.text = text;
			this.start = start;
			this.length = length;
			this.replaced = replaced;
		}
	}

	private final Deque<Step> undoSteps = new ArrayDeque<>();
	private final Deque<Step> redoSteps = new ArrayDeque<>();
	private final List<Runnable> listeners = new ArrayList<>();
	private boolean recording = true;

	void attach( StyledText text )
	{
		text.addExtendedModifyListener( e -> record( text, e ) );
	}

	void addListener( Runnable listener )
	{
		listeners.add( listener );
	}

	/** Runs the change without recording it, e.g. loading a file. */
	void runUnrecorded( Runnable change )
	{
		boolean was = recording;
		recording = false;
		try
		{
			change.run();
		}
		finally
		{
			recording = was;
		}
	}

	void clear()
	{
		undoSteps.clear();
		redoSteps.clear();
		fireChanged();
	}

	boolean canUndo()
	{
		return !undoSteps.isEmpty();
	}

	boolean canRedo()
	{
		return !redoSteps.isEmpty();
	}

	void undo()
	{
		if ( canUndo() )
			redoSteps.push( revert( undoSteps.pop() ) );
		fireChanged();
	}

	void redo()
	{
		if ( canRedo() )
			undoSteps.push( revert( redoSteps.pop() ) );
		fireChanged();
	}

	/** Puts the replaced text back and returns the step that takes it back again. */
	private Step revert( Step step )
	{
		String current = step.text.getTextRange( step.start, step.length );
		runUnrecorded( () -> step.text.replaceTextRange( step.start, step.length, step.replaced ) );
		step.text.setSelection( step.start + step.replaced.length() );
		step.text.showSelection();
		return new Step( step.text, step.start, step.replaced.length(), current );
	}

	private void record( StyledText text, ExtendedModifyEvent e )
	{
		if ( !recording )
			return;
		redoSteps.clear();
		Step last = undoSteps.peek();
		boolean typedOn = last != null && last.text == text && last.start + last.length == e.start && e.length == 1 && e.replacedText.isEmpty()
				&& !Character.isWhitespace( text.getTextRange( e.start, 1 ).charAt( 0 ) );
		if ( typedOn )
			last.length++;
		else
			undoSteps.push( new Step( text, e.start, e.length, e.replacedText ) );
		fireChanged();
	}

	private void fireChanged()
	{
		for ( Runnable listener : listeners )
			listener.run();
	}
}
