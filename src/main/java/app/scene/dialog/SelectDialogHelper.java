/*
 * Provides a static hook that takes a SelectDialog listener and a dialog and uses neither.
 */
package app.scene.dialog;

import com.hjq.base.BaseDialog;

public final class SelectDialogHelper {

    public static void attachListener(SelectDialog.SelectListener listener,
                                       BaseDialog dialog) {
        // No-op.
    }
}
