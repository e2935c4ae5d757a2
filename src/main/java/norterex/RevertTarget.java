package norterex;

/** A change marked on a line, to which navigation moves. */
public interface RevertTarget
{
}
