/*
 * Names a diff side; fromFlag and fromArg yield only left or right, and opposite maps both unified
 * and right to left.
 */
package norterex;

public enum DiffSide {
    left,
    right,
    unified;

    public static DiffSide fromFlag(boolean isLeft) {
        return isLeft ? left : right;
    }

    public static DiffSide fromArg(Pane side) {
        return side.isLeft() ? left : right;
    }

    public boolean isLeft() {
        return this == left;
    }

    public DiffSide opposite() {
        return this == left ? right : left;
    }
}
