/*
 * Start screen. It shows the agreement dialog until the user accepts it, and afterwards goes
 * straight on. Going on means the guide after a version change; otherwise AppApplication picks the
 * next screen from the saved registration state.
 */
package com.veltaren.phone.ui.activity;

import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.PermissionsConfirmDialog;

/**
 * Launcher: asks for the user's agreement until it is given, then shows the guide on a first run
 * of this version, otherwise goes where the saved login leads.
 */
public final class SplashActivity extends AppActivity {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        PermissionsConfirmDialog.Builder agreement = new PermissionsConfirmDialog.Builder(this);
        // Once the agreement has been confirmed, later starts skip the dialog entirely.
        if (agreement.isConfirmed()) {
            next();
            return;
        }
        // Without the agreement the app doesn't go on: it closes and asks again on the next start.
        agreement.setCancelable(false)
                .addOnDismissListener(dialog -> {
                    // The dismiss listener runs however the dialog closes, so the confirmed flag
                    // is read again here to tell accepting from declining.
                    if (agreement.isConfirmed()) {
                        next();
                    } else {
                        finish();
                    }
                })
                .show();
    }

    private void next() {
        // After a version change the guide comes first, and this screen closes behind it.
        if (AppApplication.getInstance().isVersionChanged()) {
            GuideActivity.launch(this);
            finish();
        } else {
            // Here AppApplication decides where to go and whether this screen stays.
            AppApplication.getInstance().navigateByRegistrationProgress(this);
        }
    }
}
