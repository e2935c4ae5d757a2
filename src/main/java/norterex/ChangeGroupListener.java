/*
 * Callback interface that receives the DiffViewModel whose change group changed.
 */
package norterex;

public interface ChangeGroupListener {
   void notifyGroupChanged(DiffViewModel viewModel);
}
