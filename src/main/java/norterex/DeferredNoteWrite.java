package norterex;

/**
 * A note write collected while a lock is held and carried out later in a RepoSession; gives a Boolean.
 */
@FunctionalInterface
public interface DeferredNoteWrite {
  Object apply(Object session) throws GitException;
}
