/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday and address) and lets
 * each field be edited in a bottom popup dialog. The profile comes first from the login bean
 * cached in the application singleton, then from the server, and bindUserInfo writes it into the
 * rows. Each dialog callback writes the choice into the shared userInfo object and calls
 * saveBasicInfo. saveBasicInfo checks that gender, birthday and avatar are set, sends the whole
 * object, and on success updates the cached login bean. Dialogs are built on first click and
 * reused; a camera or gallery avatar passes through a permission request, an image-selection
 * screen and an upload before it is saved.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.UserInfoBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomAvatarDialog;
import com.veltaren.phone.ui.dialog.BottomDistrictDialog;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.BottomListDialog;
import com.veltaren.phone.ui.dialog.BottomTimeDialog;

import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.glide.GlideApp;
import app.ui.adapter.LabelOptionAdapter;
import com.veltaren.phone.util.ImageUploader;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * bindUserInfo dereferences the view fields, so initView must have filled them before any profile
 * is bound.
 */
public final class PersonalDataActivity extends AppActivity {

    private ImageView avatarView;
    private SettingBar nameBar;
    private SettingBar sexBar;
    private SettingBar birthdayBar;
    private SettingBar addressBar;

    /**
     * Each dialog is created on its first use and kept, so its listener and popup setup run once
     * per activity.
     */
    private BottomEditDialog editDialog;
    private BottomAvatarDialog avatarDialog;
    private BottomListDialog listDialog;
    private BottomTimeDialog timeDialog;
    private BottomDistrictDialog districtDialog;

    /**
     * Created on the first avatar permission request and reused for later ones.
     */
    private XXPermissions permissionRequest;

    /**
     * Every dialog callback edits this object in place, and saveBasicInfo sends it whole; it stays
     * null until a cached or fetched profile arrives.
     */
    private UserInfoBean userInfo;

    @Override
    public int getLayoutId() {
        return R.layout.personal_data_activity;
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.user_image);
        nameBar = findViewById(R.id.sb_person_data_name);
        sexBar = findViewById(R.id.sb_person_data_sex);
        birthdayBar = findViewById(R.id.sb_person_data_birthday);
        addressBar = findViewById(R.id.sb_person_data_address);
        // One listener serves all five views; onClick tells them apart by reference.
        setOnClickListener(avatarView, nameBar, sexBar, birthdayBar, addressBar);
    }

    @Override
    public void initData() {
        // Binds the cached profile at once, when there is one, so the rows are filled while the
        // network request runs.
        userInfo = AppApplication.getInstance().getLoginBean().getUserInfo();
        if(userInfo!=null) {
            bindUserInfo();
        }

        // On success the server profile replaces userInfo and is rebound and stored in the login
        // bean, which is then passed back to setLoginBean.
        LLHttpManager.getUserInfo(this, new HttpCallback<HttpData<UserInfoBean>>(this) {

            @Override
            public void onSucceed(HttpData<UserInfoBean> result) {
                super.onSucceed(result);
                userInfo = result.getData();
                bindUserInfo();
                AppApplication.getInstance().getLoginBean().setUserInfo(userInfo);
                AppApplication.getInstance().setLoginBean(AppApplication.getInstance().getLoginBean());
            }
        });
    }

    private void bindUserInfo(){
        // Guards the case where neither the cache nor the server has supplied a profile.
        if(null==userInfo){
            return;
        }

        // The current drawable serves as both placeholder and error image, so a failed load keeps
        // the avatar already shown. CenterCrop followed by CircleCrop gives a filled round image.
        GlideApp.with(getActivity())
                .load(userInfo.getAvatar())
                .placeholder(avatarView.getDrawable())
                .error(avatarView.getDrawable())
                .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                .into(avatarView);

        nameBar.setRightText(userInfo.getNickName());
        sexBar.setRightText(userInfo.getGenderStr(getContext()));
        birthdayBar.setRightText(userInfo.getBirthday());
        // The three parts are joined with single spaces, for example "P C D", which is the form
        // the district callback splits on. A null part shows as the text null.
        String address = userInfo.getProvince()+" "+userInfo.getCity()+" "+userInfo.getDistrict();
        addressBar.setRightText(address);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v == avatarView) {
            showAvatarDialog();

        } else if(v == nameBar) {
            // Passes the text shown in the row, so the edit box opens with the last confirmed
            // nickname.
            showNicknameDialog(nameBar.getRightText().toString());

        } else if(v == sexBar) {
            showGenderDialog();

        } else if(v == birthdayBar) {
            showBirthdayDialog();

        } else if(v == addressBar) {
            showDistrictDialog();

        }
    }

    private void showDistrictDialog() {
        if(districtDialog == null){
            districtDialog = new BottomDistrictDialog(PersonalDataActivity.this);
            districtDialog.setDialogClickListener(new BottomDistrictDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String area, String code) {
                    // The area text is split on spaces and indexed 0, 1 and 2, so "P C D" sets the
                    // province to P, the city to C and the district to D.
                    addressBar.setRightText(area);
                    districtDialog.dismiss();
                    String[] address = area.split(" ");
                    userInfo.setProvince(address[0]);
                    userInfo.setCity(address[1]);
                    userInfo.setDistrict(address[2]);
                    saveBasicInfo();
                }
            });
            // asCustom registers the dialog with XPopup. The builder result is not kept, because
            // the dialog object itself is shown afterwards.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(districtDialog);
        }
        // Reapplies the stored province, city and district on every open, not only when the dialog
        // is created.
        districtDialog.setSelectedArea( userInfo.getProvince(), userInfo.getCity(), userInfo.getDistrict());
        districtDialog.show();
    }

    private void showGenderDialog() {
        if(listDialog == null){
            listDialog = new BottomListDialog(PersonalDataActivity.this);
            listDialog.setDialogClickListener(new BottomListDialog.OnDialogClickListener(){

                // Left empty; the gender choice is handled by the adapter's item click below.
                @Override
                public void onDialogClick() {

                }
            });
            LabelOptionAdapter listLabelAdapter = new LabelOptionAdapter(this);
            List<String> data = new ArrayList<>();
            // The chosen label is later compared as a string, so the stored gender code depends on
            // these resource texts, not on the list position.
            data.add(getString(R.string.ll_man));
            data.add(getString(R.string.ll_woman));
            listLabelAdapter.setData(data);
            listLabelAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    String name = listLabelAdapter.getSelectedLabel();
                    sexBar.setRightText(name);
                    listDialog.dismiss();
                    // Maps the label to a code: the male label gives "1" and any other label gives
                    // "2".
                    userInfo.setGender(getString(R.string.ll_man).equals(name)?"1":"2");
                    saveBasicInfo();
                }
            });
            listDialog.setAdapter(listLabelAdapter);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(listDialog);


        }

        // Reads the adapter back from the dialog, because the local adapter exists only inside the
        // creation block. It then marks the label currently shown in the row.
        LabelOptionAdapter listLabelAdapter = (LabelOptionAdapter) listDialog.getAdapter();
        listLabelAdapter.updateSelection(sexBar.getRightText().toString());
        listDialog.show();
    }

    private void showBirthdayDialog() {
        if(timeDialog == null){
            timeDialog = new BottomTimeDialog(PersonalDataActivity.this);
            timeDialog.setDialogClickListener(new BottomTimeDialog.TimeSelectListener(){

                @Override
                public void onDateSelected(String time) {
                    birthdayBar.setRightText(time);
                    timeDialog.dismiss();
                    userInfo.setBirthday(time);
                    saveBasicInfo();
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(timeDialog);
        }
        // Opens on the saved birthday; the string from onDateSelected becomes the new birthday.
        timeDialog.setSelectDate(userInfo.getBirthday());
        timeDialog.show();
    }

    private void showNicknameDialog(String name) {
        if(editDialog == null) {
            editDialog = new BottomEditDialog(PersonalDataActivity.this);
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {

                @Override
                public void onConfirm() {
                    nameBar.setRightText(editDialog.getText());
                    userInfo.setNickName(editDialog.getText());
                    saveBasicInfo();
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(editDialog);
        }
        // Label, text and the 16-character limit are set on every open because one dialog instance
        // is shared.
        editDialog.setLabel(getString(R.string.nick_name_modify));
        editDialog.setText(name);
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    private void showAvatarDialog() {
        if(avatarDialog == null) {
            avatarDialog = new BottomAvatarDialog(PersonalDataActivity.this);
            avatarDialog.setDialogClickListener(new BottomAvatarDialog.AvatarDialogListener(){

                @Override
                public void onStartCamera() {
                    avatarDialog.dismiss();
                    // Camera and gallery share one permission request, and the action string is
                    // passed on to the image selection screen.
                    requestStoragePermissions("action-camera");
                }

                @Override
                public void onStartGallery() {
                    avatarDialog.dismiss();
                    requestStoragePermissions("action-gallery");
                }

                @Override
                public void onSaveAvatar(int position) {
                    // Positions 1 to 4 pick one of four built-in avatars: a local drawable is
                    // shown at once and the matching remote address is stored. Any other position
                    // leaves the avatar unchanged but still triggers a save.
                    switch(position){
                        case 1:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_male1));
                            userInfo.setAvatar("https://images.app.example/avatar/default/img_me_avatar_male1.png");
                            break;
                        case 2:

                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_male2));
                            userInfo.setAvatar("https://images.app.example/avatar/default/img_me_avatar_male2.png");
                            break;
                        case 3:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_girl1));
                            userInfo.setAvatar("https://images.app.example/avatar/default/img_me_avatar_girl1.png");
                            break;
                        case 4:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_girl2));
                            userInfo.setAvatar("https://images.app.example/avatar/default/img_me_avatar_girl2.png");
                            break;
                    }
                    saveBasicInfo();
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(avatarDialog);

        }
        avatarDialog.show();
    }


    /**
     * Requests storage read, storage write and camera together. openImageSelect runs only when all
     * three are granted, so a partial grant opens nothing, and a denial shows the failure toast.
     */
    private void requestStoragePermissions(String type){
        if(null == permissionRequest){
            permissionRequest = XXPermissions.with(this);
        }
        permissionRequest
                .permission("android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            openImageSelect(type);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.show(R.string.common_permission_fail_1);
                    }
                });
    }

    /**
     * The selection screen returns the cropped image path under crop_image_path. That path is
     * uploaded, and the local file is deleted once the upload succeeds.
     */
    private void openImageSelect(String type){
        Intent intent = new Intent(this, SelectImageActivity.class);//启动另一个
        intent.setAction("action_square");
        intent.putExtra("ACTION", type);
        startActivityForResult(intent, new BaseActivity.OnActivityCallback() {

            @Override
            public void onActivityResult(int resultCode, @Nullable Intent data) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        String imagePath = data.getExtras().getString("crop_image_path");
                        uploadAvatarFile(new File(imagePath),true);
                    }
                }
            }
        });
    }


    /**
     * The upload is keyed by the user's phone. On success the new URL is shown, stored in userInfo
     * and saved, and the file is deleted when isDelete is true.
     */
    private void uploadAvatarFile(File file, boolean isDelete){
        if(null == file)
            return;

        // The wait dialog is closed in onSuccess after a non-null URL is saved, or in onFailure.
        showWaitDialog();
        ImageUploader.upload(userInfo.getPhone(), file, new ImageUploader.OnUploadListener() {
            @Override
            public void onSuccess(String url) {
                if(null != url){

                    GlideApp.with(getActivity())
                            .load(url)
                            .placeholder(avatarView.getDrawable())
                            .error(avatarView.getDrawable())
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(avatarView);
                    userInfo.setAvatar(url);
                    saveBasicInfo();

                    hideWaitDialog();
                    if(isDelete){
                        file.delete();
                    }

                }
            }

            @Override
            public void onFailure() {
                hideWaitDialog();
            }
        });
    }

    /**
     * Gender, birthday and avatar must all be non-empty before anything is sent, and the first
     * missing one shows its toast and stops. For example, renaming with no birthday set updates
     * the row and userInfo but sends nothing to the server.
     */
    private void saveBasicInfo(){
        if(TextUtils.isEmpty(userInfo.getGender())){
            toast(R.string.please_select_gender);
            return;
        }

        if(TextUtils.isEmpty(userInfo.getBirthday())){
            toast(R.string.please_select_birthday);
            return;
        }

        if(TextUtils.isEmpty(userInfo.getAvatar())){
            toast(R.string.please_select_avatar);
            return;
        }

        // Closes the keyboard of the focused view, such as the nickname input, before the request
        // starts.
        hideKeyboard(getCurrentFocus());
        LLHttpManager.editBasicInfo(this,userInfo,new HttpCallback<HttpData<Void>>(this) {

            // onStart and onEnd wrap the request in the wait dialog, whatever the outcome.
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Only a success reported by the server copies the edited profile into the cached
                // login bean and shows the success toast; userInfo itself was already changed by
                // the dialog.
                if(result.isRequestSucceed()){
                    AppApplication.getInstance().getLoginBean().setUserInfo(userInfo);
                    AppApplication.getInstance().setLoginBean(AppApplication.getInstance().getLoginBean());
                    toast(R.string.reset_success);
                }
            }
        });
    }
}
