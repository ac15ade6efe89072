/*
 * Shows a new app version and downloads it through the system DownloadManager. The setters fill
 * the views and keep versionName and downloadUrl, which startDownload needs, so they must be
 * called first. startDownload enqueues the request and posts the builder itself, a Runnable, whose
 * run polls the download by its id and posts itself again until the download succeeds, fails or
 * vanishes. On success it opens the package installer on the downloaded file and dismisses; on
 * failure it shows a toast and dismisses.
 */
package com.veltaren.phone.ui.dialog;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;

/**
 * Shows a new app version and downloads it. startDownload() hands the download to the system
 * download manager; while the dialog is open it shows the progress, and when the package is
 * there it opens the installer.
 */
public final class UpgradeDialog {

    @SuppressWarnings("UnusedReturnValue")
    public static final class Builder extends BaseDialog.Builder<Builder> implements Runnable {

        /**
         * Used both for the request and for the installer intent, so the system treats the file as
         * an app package.
         */
        private static final String APK_TYPE = "application/vnd.android.package-archive";

        private final TextView nameView;
        private final TextView updateContentView;
        private final ProgressBar progressView;

        /**
         * Kept unformatted for the file name, while the view gets the formatted text.
         */
        private String versionName;
        private String downloadUrl;
        /**
         * Set by startDownload; run looks the download up by this id.
         */
        private long downloadId;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.upgrade_dialog);

            nameView = findViewById(R.id.tv_upgrade_name);
            updateContentView = findViewById(R.id.tv_upgrade_content);
            progressView = findViewById(R.id.pb_upgrade_progress);
        }

        public Builder setVersionName(String name) {
            versionName = name;
            // This formatted text also becomes the download's title in startDownload.
            nameView.setText(getString(R.string.upgrade_version_holder, name));
            return this;
        }

        public Builder setUpdateContent(CharSequence text) {
            updateContentView.setText(text);
            return this;
        }

        public Builder setDownloadUrl(String url) {
            downloadUrl = url;
            return this;
        }

        public void startDownload() {
            // The file goes to the Downloads folder in the app's external files directory under
            // upgrade_ plus the version, so version 2.3.1 gives upgrade_2.3.1.apk; the
            // notification stays visible while downloading and after completion.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl))
                    .setTitle(nameView.getText())
                    .setMimeType(APK_TYPE)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS, "upgrade_" + versionName + ".apk");
            // enqueue returns at once; the download itself runs in the system service.
            downloadId = getDownloadManager().enqueue(request);
            progressView.setProgress(0);
            // Posts the first poll; each later poll is scheduled from run.
            post(this);
        }

        /**
         * Checks the download twice a second until it ends or the dialog is dismissed.
         */
        @Override
        public void run() {
            DownloadManager manager = getDownloadManager();
            int status;
            long done;
            long total;
            // try-with-resources closes the cursor, also on the early return below.
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                // No row for the id, for example when the download was removed, ends polling
                // without closing the dialog.
                if (!cursor.moveToFirst()) {
                    return;
                }
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                progressView.setProgress(100);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForDownloadedFile gives a URI that the installer may read thanks to
                // FLAG_GRANT_READ_URI_PERMISSION; FLAG_ACTIVITY_NEW_TASK allows starting it from a
                // context that is not an activity.
                intent.setDataAndType(manager.getUriForDownloadedFile(downloadId), APK_TYPE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getContext().startActivity(intent);
                dismiss();
                return;
            }
            if (status == DownloadManager.STATUS_FAILED) {
                ToastUtils.show(R.string.upgrade_download_failed);
                dismiss();
                return;
            }
            // The total stays non-positive until the size is known, so this guard skips a division
            // by zero. Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25,
            // worked in long before the cast so large files do not overflow.
            if (total > 0) {
                progressView.setProgress((int) (done * 100 / total));
            }
            // Reached for any status other than success or failure, such as pending, running or
            // paused, so polling goes on every 500 ms.
            getDialog().postDelayed(this, 500);
        }

        private DownloadManager getDownloadManager() {
            // Fetched on every call rather than cached, from the builder's context.
            return (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
    }
}
