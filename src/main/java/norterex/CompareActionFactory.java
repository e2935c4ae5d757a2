/*
 * Builds the action handlers for the display toggle and the Compare Settings dialog. The display
 * handler runs the display action, then the settings action, then refreshes the menus. The dialog
 * edits the CompareSettings object held by the SettingsHolder in place. On OK it calls changed()
 * so that listeners can react.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/** Creates the handlers of the display option and of the compare settings. */
final class CompareActionFactory
{
	private CompareActionFactory()
	{
	}

	/** A toggle that switches the display option, then stores the settings and computes again. */
	static ActionHandler createDisplayHandler( DisplayOptionAction displayAction, CompareSettingsAction settingsAction, MenuManager menus )
	{
		return new ActionHandler()
		{
			@Override
			protected void dispatchAction()
			{
				// Menus are updated last so that getChecked reads the value the toggle has just
				// set.
				displayAction.run();
				settingsAction.run();
				menus.update();
			}

			@Override
			public Boolean getChecked()
			{
				return displayAction.isChecked();
			}
		};
	}

	/** Opens the Compare Settings dialog; OK takes its values and tells the holder's listeners. */
	static ActionHandler createSettingsHandler( SettingsHolder provider )
	{
		return new ActionHandler()
		{
			@Override
			protected void dispatchAction()
			{
				// With no active shell nothing opens.
				Shell parent = org.eclipse.swt.widgets.Display.getCurrent().getActiveShell();
				if ( parent != null )
					createDialog( parent, provider ).open();
			}
		};
	}

	/** Builds the dialog; it is opened without a nested event loop. */
	static Shell createDialog( @Nullable Shell parent, SettingsHolder provider )
	{
		// The dialog changes this object directly; Cancel only closes and leaves it untouched.
		CompareSettings settings = (CompareSettings) provider.get();
		Shell dialog = new Shell( parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		dialog.setText( "Compare Settings" );
		dialog.setLayout( new GridLayout( 2, false ) );
		new Label( dialog, SWT.NONE ).setText( "Ignored whitespace:" );
		Combo whitespace = new Combo( dialog, SWT.READ_ONLY );
		whitespace.setItems( "None", "Leading and trailing", "All" );
		// When whitespace is not ignored the combo shows None (index 0); otherwise it shows the
		// stored type, using its ordinal as the item index.
		whitespace.select( settings.getIgnoreWhitespace().get() ? settings.whitespaceIgnoreType.ordinal() : 0 );
		new Label( dialog, SWT.NONE ).setText( "Inner-line comparison:" );
		Combo inner = new Combo( dialog, SWT.READ_ONLY );
		inner.setItems( "None", "Words", "Characters" );
		inner.select( settings.innerLineComparisonType.ordinal() );
		Button ignoreBlank = new Button( dialog, SWT.CHECK );
		ignoreBlank.setText( "Ignore blank lines" );
		ignoreBlank.setSelection( settings.getIgnoreBlankLines().get() );
		Composite buttons = new Composite( dialog, SWT.NONE );
		buttons.setLayoutData( new GridData( SWT.END, SWT.CENTER, true, false, 2, 1 ) );
		buttons.setLayout( new GridLayout( 2, true ) );
		Button ok = new Button( buttons, SWT.PUSH );
		ok.setText( "OK" );
		Button cancel = new Button( buttons, SWT.PUSH );
		cancel.setText( "Cancel" );
		ok.addListener( SWT.Selection, e ->
		{
			int ws = whitespace.getSelectionIndex();
			// Index 0 turns ignoring off but leaves whitespaceIgnoreType as it was, so the earlier
			// type returns when ignoring is turned back on.
			settings.getIgnoreWhitespace().set( ws > 0 );
			if ( ws > 0 )
				settings.whitespaceIgnoreType = WhitespaceIgnoreType.values()[ws];
			// The combo index is used as the InnerLineComparisonType ordinal.
			settings.innerLineComparisonType = InnerLineComparisonType.values()[inner.getSelectionIndex()];
			settings.getIgnoreBlankLines().set( ignoreBlank.getSelection() );
			dialog.close();
			// Listeners run after the dialog has been closed.
			provider.changed();
		} );
		cancel.addListener( SWT.Selection, e -> dialog.close() );
		// Pressing Enter in the dialog triggers OK.
		dialog.setDefaultButton( ok );
		dialog.pack();
		return dialog;
	}
}
