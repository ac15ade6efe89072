/*
 * The two swipe modes, Single and Multiple, read and set by SwipeSelectionManager.
 */
package swipe.mode;

public class SwipeModes {

    public enum SwipeMode {
        Single,
        Multiple
    }

}
