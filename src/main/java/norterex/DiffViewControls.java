/*
 * Controls for a diff view: refresh, disposal, stepping between items, title, status text and
 * enablement.
 */
package norterex;

public interface DiffViewControls extends ViewComponent {
   void refresh();
   void dispose();
   boolean isModified();
   boolean isReadOnly();
   void selectNext();
   void selectPrevious();
   ControlsModel getModel();
   void setTitle(String title);
   void setStatus(int count, int index, String message);
   int getCurrentIndex();
   void setEnabled(boolean isEnabled);
}
