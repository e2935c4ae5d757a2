package norterex;

/**
 * A row that shows plain text only.
 */
public interface TextItem extends GraphItem {
}
