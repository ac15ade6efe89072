/*
 * Feedback screen with a three-column grid of attached images. Tapping the add cell opens an
 * action sheet, and the chosen option requests storage and camera permissions. Once they are
 * granted it launches SelectImageActivity in camera or gallery mode. The cropped image path that
 * comes back under REQUEST_IMAGE is appended to the grid. The submit button is registered for
 * clicks, but onClick handles no view ids.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import com.veltaren.phone.ui.dialog.ActionSheetDialog;
import app.ui.adapter.ImageGridAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.veltaren.phone.aop.Logged;

import java.util.List;

/**
 * 意见反馈界面
 */
public final class FeedbackActivity extends AppActivity {
    /**
     * Request code shared by openImageSelector and onActivityResult to recognise the picker's
     * result.
     */
    private static final int REQUEST_IMAGE = 666;

    private ImageGridAdapter imageAdapter;

    private RecyclerView imageRecyclerView;
    private TextView submitButton;

    /**
     * Permission builder created on first use and reused for later requests.
     */
    private XXPermissions permissionRequest;

    private ActionSheetDialog actionSheetDialog;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        imageRecyclerView = this.findViewById(R.id.image_recycler_view);
        submitButton = this.findViewById(R.id.btn_submit);

        // The adapter starts with no images, and the grid lays items out three per row, scrolling
        // vertically.
        imageAdapter = new ImageGridAdapter(this, null, 5);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        imageRecyclerView.setLayoutManager(layoutManager);

        imageAdapter.setOnItemClickListener(new ImageGridAdapter.OnImageItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                ImageGridAdapter imageAdapter = (ImageGridAdapter) adapter;
                // Only the cell one past the last image opens the sheet, or any cell when there is
                // no list yet. With two images, position 2 opens it and positions 0 and 1 do
                // nothing.
                if (imageAdapter.getImageList() == null || position == imageAdapter.getImageList().size()) {
                    showActionSheet();
                }
            }
        });

        imageRecyclerView.setAdapter(imageAdapter);

        setOnClickListener(R.id.btn_submit);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        // Only the default branch exists, so a tap on the submit button has no effect.
        switch (view.getId()) {
            default: {
            }
            break;
        }
    }

    private void showActionSheet() {
        // The sheet is built once, and its item type goes straight to requestPermissionsAndPick.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this, R.style.ActionSheetDialogStyle);
            actionSheetDialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int type) {
                    requestPermissionsAndPick(type);
                }
            });
        }
        actionSheetDialog.show();
    }

    private void openImageSelector(String action) {
        Intent intent = new Intent(this, SelectImageActivity.class);
        // The fixed action_square intent action and the ACTION extra tell SelectImageActivity
        // which source to open; the result returns under REQUEST_IMAGE.
        intent.setAction("action_square");
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Only a RESULT_OK reply for REQUEST_IMAGE is read, and the crop_image_path value is
            // added as given, including null when that extra is absent.
            Bundle b = data.getExtras();
            if (b != null) {
                String path = b.getString("crop_image_path");
                imageAdapter.addImage(path);
            }
        }
    }

    private void requestPermissionsAndPick(final int type) {
        if (permissionRequest == null) {
            permissionRequest = XXPermissions.with(this);
        }
        permissionRequest
            .permission("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA")
            .request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    // Nothing happens unless every requested permission was granted. Type 1 opens
                    // the camera, 2 the gallery, 0 only closes the sheet, and other values do
                    // nothing.
                    if (all) {
                        if (type == 1) {
                            openImageSelector("action-camera");
                            actionSheetDialog.dismiss();
                        } else if (type == 2) {
                            openImageSelector("action-gallery");
                            actionSheetDialog.dismiss();
                        } else if (type == 0) {
                            actionSheetDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // Any denial shows one toast and leaves the sheet open.
                    ToastUtils.show(R.string.common_permission_fail_1);
                }
            });
    }
}
