package app.scene.dialog;

import e.n.b.d_2;

public final class SelectDialogHelper {

    /**
     * Neither argument is read, so either may be null.
     */
    public static void attachListener(SelectDialog.SelectListener listener,
                                       d_2 dialog) {
        // No-op.
    }
}
