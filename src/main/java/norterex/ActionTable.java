package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The items of a menu being built: actions of a registry, by group; fill turns them into menu
 * items that run the registered handlers. An action without a handler is shown disabled.
 */
final class ActionTable {
    private record Entry(String group, ActionKey key, ActionContext context) {
    }

    private final ActionRegistry registry;
    private final List<Entry> entries = new ArrayList<>();

    ActionTable(ActionRegistry registry) {
        this.registry = registry;
    }

    void add(String group, ActionKey key, ActionContext context) {
        entries.add(new Entry(group, key, context));
    }

    void fill(Menu menu) {
        String group = null;
        for (Entry entry : entries) {
            if (group != null && !group.equals(entry.group())) {
                new MenuItem(menu, SWT.SEPARATOR);
            }
            group = entry.group();
            ActionHandler handler = registry.getHandler(entry.key());
            ActionRegistry.Definition definition = registry.get(entry.key());
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(definition != null ? definition.getLabel() : entry.key().getId());
            item.setEnabled(handler != null && handler.isEnabled());
            item.addListener(SWT.Selection, e -> handler.perform());
        }
    }
}
