package norterex;

/**
 * A selected node of the repository tree, as actions hand it on.
 */
public interface RepositoryEntry extends GroupNode {
}
