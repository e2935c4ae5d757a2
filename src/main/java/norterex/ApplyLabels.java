/*
 * Holds an apply-enabled flag and supplies fixed English labels for the apply entries. Subclasses
 * may override any label. The flag's accessors are final, and the getter is visible only to
 * subclasses and the package.
 */
package norterex;

public class ApplyLabels {
    private boolean applyEnabled;

    protected final boolean getApplyEnabled() {
        return this.applyEnabled;
    }

    public final void setApplyEnabled(boolean enabled) {
        this.applyEnabled = enabled;
    }

    public String innerlineLabel() {
        return "Apply Innerline Change";
    }

    public String lineLabel() {
        return "Apply Line";
    }

    public String hunkLabel() {
        return "Apply Hunk";
    }

    public String hunkDeletionLabel() {
        return "Apply Hunk Deletion";
    }

    public String selectionLeftLabel() {
        return "Apply Selection to Left";
    }

    public String selectionRightLabel() {
        return "Apply Selection to Right";
    }
}
