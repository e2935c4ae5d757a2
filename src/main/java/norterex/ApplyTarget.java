package norterex;

/**
 * What an ApplyAction applies, given its context.
 */
interface ApplyTarget {
    void apply(ApplyContext context);
}
