package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The actions of one menu in order, with separators. */
final class ContextMenu
{
	/** One action of the menu, with what a toolbar shows for it. */
	static final class Entry
	{
		final ActionKey key;
		final ActionEvent event;
		final ActionContext context;
		@Nullable
		String icon;
		@Nullable
		String toolbarLabel;
		@Nullable
		String tooltip;

		Entry( ActionKey key, ActionEvent event, ActionContext context )
		{
			this.key = key;
			this.event = event;
			this.context = context;
		}

		Entry setToolbar( String icon, String label, String tooltip )
		{
			this.icon = icon;
			return setToolbarTexts( label, tooltip );
		}

		Entry setToolbarTexts( String label, String tooltip )
		{
			this.toolbarLabel = label;
			this.tooltip = tooltip;
			return this;
		}
	}

	private final String id;
	/** Entries; null stands for a separator. */
	private final List<Entry> entries = new ArrayList<>();

	ContextMenu( String id )
	{
		this.id = id;
	}

	String getId()
	{
		return id;
	}

	Entry addAction( ActionKey key, ActionEvent event, ActionContext context )
	{
		Entry entry = new Entry( key, event, context );
		entries.add( entry );
		return entry;
	}

	void addSeparator()
	{
		entries.add( null );
	}

	List<Entry> getEntries()
	{
		return entries;
	}
}
