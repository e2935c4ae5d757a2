package norterex;

/**
 * A repository as a member of the tree selection.
 */
public interface RepositoryItem extends GroupMember {
}
