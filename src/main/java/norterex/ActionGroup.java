package norterex;

/**
 * A named group of menu items; the items of one group stand together in the table they are added
 * to, set off from other groups by a separator.
 */
final class ActionGroup {
    private final String name;

    ActionGroup(String name) {
        this.name = name;
    }

    void add(ActionKey key, ActionTable table, ActionContext context) {
        table.add(name, key, context);
    }
}
