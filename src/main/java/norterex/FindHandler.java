package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Opens the Find window: it searches the text of the editor that had the caret, forward or
 * backward, and marks the lines that hold the text in the overview ruler.
 */
final class FindHandler extends ActionHandler
{
	private final CompareModel model;
	private final MenuManager menus;

	FindHandler( CompareModel model, MenuManager menus )
	{
		this.model = model;
		this.menus = menus;
	}

	@Override
	protected void dispatchAction()
	{
		DiffEditor editor = model.getCurrentEditor();
		Shell dialog = new Shell( model.getShell(), SWT.DIALOG_TRIM | SWT.MODELESS );
		dialog.setText( "Find" );
		dialog.setLayout( new GridLayout( 4, false ) );
		new Label( dialog, SWT.NONE ).setText( "Find:" );
		Text text = new Text( dialog, SWT.BORDER | SWT.SEARCH );
		text.setText( editor.getTextWidget().getSelectionText() );
		Button previous = new Button( dialog, SWT.PUSH );
		previous.setText( "Previous" );
		Button next = new Button( dialog, SWT.PUSH );
		next.setText( "Next" );
		Label status = new Label( dialog, SWT.NONE );
		status.setLayoutData( new org.eclipse.swt.layout.GridData( SWT.FILL, SWT.CENTER, true, false, 4, 1 ) );
		previous.addListener( SWT.Selection, e -> status.setText( model.find( editor, text.getText(), false ) ? "" : "Not found" ) );
		next.addListener( SWT.Selection, e -> status.setText( model.find( editor, text.getText(), true ) ? "" : "Not found" ) );
		dialog.setDefaultButton( next );
		dialog.addListener( SWT.Dispose, e -> menus.update() );
		dialog.pack();
		dialog.open();
	}
}
