package norterex;

/**
 * A node that may belong to a group.
 */
public interface GroupMember extends GroupNode {
}
