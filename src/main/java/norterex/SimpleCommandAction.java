/*
 * Action whose perform step calls GlobalCommands.run with no arguments.
 */
package norterex;

public class SimpleCommandAction extends UiAction {
  @Override
  protected void perform() {
    GlobalCommands.run();
  }
}
