/*
 * A fixed set of three keyed constants for ordering a commit's parents. The private constructor
 * prevents any other instance.
 */
package norterex;

public class ParentOrder extends KeyedValue {

   public static final ParentOrder AS_IS = new ParentOrder("asIs");
   public static final ParentOrder PRIMARY_PARENTS_FIRST = new ParentOrder("primaryParentsFirst");
   public static final ParentOrder MERGE_PARENTS_FIRST = new ParentOrder("mergeParentsFirst");

   private ParentOrder(String key) {
      super(key);
   }
}
