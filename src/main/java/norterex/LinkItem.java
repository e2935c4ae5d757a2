package norterex;

/**
 * A row that stands for a link (e.g. to a changed file).
 */
public interface LinkItem extends GraphItem {
}
