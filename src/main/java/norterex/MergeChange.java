package norterex;

/** A change that can be copied from one side of a comparison to the other. */
public interface MergeChange
{
}
