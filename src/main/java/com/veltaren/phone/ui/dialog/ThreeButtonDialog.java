/*
 * Gives the three-button dialog its own listener names by extending ConfirmDialog's interfaces
 * without adding methods, so any implementation can be passed straight to
 * ConfirmDialogBuilder.setListener or setRightEndClick.
 */
package com.veltaren.phone.ui.dialog;

/**
 * The listeners of the three-button dialog: two buttons at the bottom and a text at the top right.
 * AppActivity.showTopRightDialog shows it with a ConfirmDialog.ConfirmDialogBuilder.
 */
public final class ThreeButtonDialog {

    public interface OnListener extends ConfirmDialog.ConfirmDialogListener {
    }

    public interface ConfirmAcceptListener extends ConfirmDialog.RightEndClickListener {
    }
}
