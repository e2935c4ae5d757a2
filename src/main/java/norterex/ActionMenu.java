package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/**
 * A menu built of actions, separators and submenus, turned into SWT items by fill.
 */
public final class ActionMenu {
	private final String text;
	private final List<Object> items = new ArrayList<>();

	public ActionMenu() {
		this("");
	}

	private ActionMenu(@NotNull String text) {
		this.text = text;
	}

	/**
	 * Creates a submenu placed at the end of this menu.
	 */
	@NotNull
	public ActionMenu createSubMenu(@NotNull String text) {
		final ActionMenu subMenu = new ActionMenu(text);
		items.add(subMenu);
		return subMenu;
	}

	/**
	 * Places the submenu at the end of this menu, unless it is already here.
	 */
	public void addSubMenu(@NotNull ActionMenu subMenu) {
		if (!items.contains(subMenu)) {
			items.add(subMenu);
		}
	}

	public void addAction(@NotNull UiAction action) {
		items.add(action);
	}

	public void addSeparator() {
		items.add(null);
	}

	/**
	 * Creates the SWT items; hidden actions, empty submenus and needless separators are left out.
	 */
	public void fill(@NotNull Menu menu) {
		boolean separatorPending = false;
		for (Object item : items) {
			if (item == null) {
				separatorPending = menu.getItemCount() > 0;
				continue;
			}
			if (item instanceof UiAction action ? !action.isVisible() : ((ActionMenu) item).isEmpty()) {
				continue;
			}
			if (separatorPending) {
				new MenuItem(menu, SWT.SEPARATOR);
				separatorPending = false;
			}
			if (item instanceof UiAction action) {
				final MenuItem menuItem = new MenuItem(menu, action.isRadio() ? SWT.RADIO : action.isCheckable() ? SWT.CHECK : SWT.PUSH);
				menuItem.setText(action.getText());
				menuItem.setEnabled(action.isEnabled());
				menuItem.setSelection(action.isChecked());
				if (action.getImage() != null) {
					menuItem.setImage(action.getImage());
				}
				menuItem.addListener(SWT.Selection, event -> {
					if (!action.isRadio() || menuItem.getSelection()) {
						action.run();
					}
				});
			}
			else {
				final ActionMenu subMenu = (ActionMenu) item;
				final MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
				menuItem.setText(subMenu.text);
				final Menu swtMenu = new Menu(menu);
				menuItem.setMenu(swtMenu);
				subMenu.fill(swtMenu);
			}
		}
	}

	private boolean isEmpty() {
		for (Object item : items) {
			if (item instanceof UiAction action ? action.isVisible() : item != null && !((ActionMenu) item).isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
