/*
 * Builds the dialog that lists the app's permissions and asks for agreement, on
 * CommonDialog.Builder with a fixed title and agree and disagree labels. The agreement is a
 * boolean under AppApplication.AGREED_KEY in SpUtils' default store: isConfirmed reads it, and
 * onClick writes it on agree and then calls AppApplication's initPushIfAgreed.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import app.scene.dialog.CommonDialog;
import app.scene.support.SpUtils;

/**
 * Tells which permissions the app uses and asks the user to agree. Agreeing is stored, so the
 * dialog is no longer needed, and starts what waits for it (crash reports and push).
 */
public final class PermissionsConfirmDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.permissions_confirm_dialog);
            // Title, cancel and confirm labels come from CommonDialog.Builder's setters, the
            // cancel label passed as text and the confirm label as a resource id.
            setTitle(R.string.permissions_confirm_title);
            setCancel(getString(R.string.permissions_confirm_disagree));
            setConfirm(R.string.permissions_confirm_agree);
        }

        /**
         * Whether the user has agreed before.
         */
        public boolean isConfirmed() {
            // What an absent key returns is up to SpUtils, so a first launch depends on its
            // default.
            return SpUtils.getDefault().getBoolean(AppApplication.AGREED_KEY);
        }

        @Override
        public void onClick(View view) {
            // Any tap closes the dialog first, whichever button it was.
            autoDismiss();
            // Disagreeing stores nothing, so the dialog shows again on the next launch.
            if (view.getId() == R.id.tv_ui_confirm) {
                SpUtils.getDefault().putBoolean(AppApplication.AGREED_KEY, true);
                // Called after the flag is written, so a check of the stored flag inside it finds
                // the agreement.
                AppApplication.getInstance().initPushIfAgreed();
            }
        }
    }
}
