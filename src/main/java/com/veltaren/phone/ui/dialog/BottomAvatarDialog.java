/*
 * Offers four preset avatars plus camera and gallery options, and reports the choice to an
 * AvatarDialogListener. AvatarClickListener keeps at most one of the four avatar layouts selected
 * through each view's selected state. The save handler turns that state into a number from 1 to 4.
 * Camera and gallery taps only forward to the listener and leave the sheet open.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.lxj.xpopup.core.BottomPopupView;

import com.hjq.toast.ToastUtils;

public class BottomAvatarDialog extends BottomPopupView {
    /**
     * Selectable avatar tiles; their selected flag is the only record of the choice.
     */
    private View maleAvatar1Layout;
    private View maleAvatar2Layout;
    private View girlAvatar1Layout;
    private View girlAvatar2Layout;

    private View cameraButton;
    private View galleryButton;

    private ImageView avatarIcon1;
    private ImageView avatarIcon2;
    private ImageView avatarIcon3;
    private ImageView avatarIcon4;


    /**
     * 点击按钮Listener
     */
    private BottomAvatarDialog.AvatarDialogListener dialogClickListener;


    public BottomAvatarDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_avatar;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        maleAvatar1Layout = findViewById(R.id.avatar_male1_layout);
        maleAvatar2Layout = findViewById(R.id.avatar_male2_layout);
        girlAvatar1Layout = findViewById(R.id.avatar_girl1_layout);
        girlAvatar2Layout = findViewById(R.id.avatar_girl2_layout);

        cameraButton = findViewById(R.id.btn_start_camera);
        galleryButton = findViewById(R.id.btn_start_gallery);
        View saveButton = findViewById(R.id.btn_save);

        // One listener instance serves all four tiles and tells them apart by view id.
        AvatarClickListener avatarClickListener = new AvatarClickListener();
        maleAvatar1Layout.setOnClickListener(avatarClickListener);
        maleAvatar2Layout.setOnClickListener(avatarClickListener);
        girlAvatar1Layout.setOnClickListener(avatarClickListener);
        girlAvatar2Layout.setOnClickListener(avatarClickListener);


        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the selection is checked, so a save without a
                // choice closes the sheet and then shows the toast.
                dismiss();
                if (dialogClickListener != null){
                    // Index mapping: male 1 is 1, male 2 is 2, girl 1 is 3, girl 2 is 4. 0 means
                    // none is selected, which shows a toast and skips onSaveAvatar. With no
                    // listener set, no index is computed and no toast appears.
                    int selectIndex = 0;
                    if (maleAvatar1Layout.isSelected()){
                        selectIndex = 1;
                    } else if (maleAvatar2Layout.isSelected()){
                        selectIndex = 2;
                    } else if (girlAvatar1Layout.isSelected()){
                        selectIndex = 3;
                    } else if (girlAvatar2Layout.isSelected()){
                        selectIndex = 4;
                    }
                    if (selectIndex == 0){
                        ToastUtils.show(R.string.please_select_avatar);
                        return;
                    }
                    dialogClickListener.onSaveAvatar(selectIndex);
                }
            }
        });


        // Camera and gallery do not dismiss; the listener handles the next step.
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null){
                    dialogClickListener.onStartCamera();
                }
            }
        });


        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null){
                    dialogClickListener.onStartGallery();
                }
            }
        });

    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    /**
     * 设置对话框的按钮点击监听器
     *
     * @param listener
     */
    public void setDialogClickListener(@Nullable AvatarDialogListener listener) {
        // Null is allowed; save then only dismisses.
        dialogClickListener = listener;
    }


    public interface AvatarDialogListener {
        void onStartCamera();

        /**
         * type is the 1 to 4 index computed in the save handler.
         */
        void onSaveAvatar(int type);

        void onStartGallery();
    }

    /**
     * Each branch selects exactly one tile and clears the other three, so the save handler's
     * first-match order never meets two selected tiles. Taps on other views change nothing.
     */
    public class AvatarClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.avatar_girl1_layout:
                    maleAvatar1Layout.setSelected(false);
                    maleAvatar2Layout.setSelected(false);
                    girlAvatar1Layout.setSelected(true);
                    girlAvatar2Layout.setSelected(false);
                    break;
                case R.id.avatar_girl2_layout:
                    maleAvatar1Layout.setSelected(false);
                    maleAvatar2Layout.setSelected(false);
                    girlAvatar1Layout.setSelected(false);
                    girlAvatar2Layout.setSelected(true);
                    break;
                case R.id.avatar_male1_layout:
                    maleAvatar1Layout.setSelected(true);
                    maleAvatar2Layout.setSelected(false);
                    girlAvatar1Layout.setSelected(false);
                    girlAvatar2Layout.setSelected(false);
                    break;
                case R.id.avatar_male2_layout:
                    maleAvatar1Layout.setSelected(false);
                    maleAvatar2Layout.setSelected(true);
                    girlAvatar1Layout.setSelected(false);
                    girlAvatar2Layout.setSelected(false);
                    break;
            }
        }
    }
}
