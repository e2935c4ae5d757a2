/*
 * Receives the clicked button's diff hunk and its pressed flag.
 */
package norterex;

public interface ButtonClickListener {
    void buttonClicked(DiffHunk item, boolean pressed);
}
