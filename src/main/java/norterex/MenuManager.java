package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds SWT menus from {@link ContextMenu}s and keeps their items' state in step with the
 * handlers.
 */
final class MenuManager
{
	private final ActionRegistry registry;
	private final List<MenuItem> items = new ArrayList<>();

	MenuManager( ActionRegistry registry )
	{
		this.registry = registry;
	}

	/**
	 * Adds the menu as a cascade with the given title to the bar. Separators at the start, at the
	 * end and next to each other are left out.
	 */
	Menu fill( Menu bar, String title, ContextMenu menu )
	{
		MenuItem cascade = new MenuItem( bar, SWT.CASCADE );
		cascade.setText( title );
		Menu dropDown = new Menu( cascade );
		cascade.setMenu( dropDown );
		boolean separate = false;
		for ( ContextMenu.Entry entry : menu.getEntries() )
		{
			if ( entry == null )
			{
				separate = dropDown.getItemCount() > 0;
				continue;
			}
			if ( separate )
				new MenuItem( dropDown, SWT.SEPARATOR );
			separate = false;
			ActionHandler handler = registry.getHandler( entry.key );
			MenuItem item = new MenuItem( dropDown, handler != null && handler.getChecked() != null ? SWT.CHECK : SWT.PUSH );
			ActionRegistry.Definition definition = registry.get( entry.key );
			String label = definition != null ? definition.getLabel() : entry.toolbarLabel != null ? entry.toolbarLabel : entry.key.getId();
			String keyText = definition != null ? definition.getKeyText() : null;
			item.setText( keyText == null ? label : label + "\t" + keyText );
			if ( entry.tooltip != null )
				item.setToolTipText( entry.tooltip );
			item.setData( entry );
			item.addListener( SWT.Selection, e ->
			{
				entry.event.actionPerformed( entry.key, entry.context );
				update();
			} );
			items.add( item );
		}
		dropDown.addListener( SWT.Show, e -> update() );
		return dropDown;
	}

	/** Enables and checks each item as its handler says. */
	void update()
	{
		for ( MenuItem item : items )
		{
			if ( item.isDisposed() )
				continue;
			ActionHandler handler = registry.getHandler( ((ContextMenu.Entry) item.getData()).key );
			item.setEnabled( handler != null && handler.isEnabled() );
			Boolean checked = handler == null ? null : handler.getChecked();
			if ( checked != null && (item.getStyle() & SWT.CHECK) != 0 )
				item.setSelection( checked );
		}
	}
}
