/*
 * Collects a new user's basic profile (avatar, nickname, gender, birthday and district) on one
 * screen and submits it to the server before moving on to the family-info step. Each field is
 * shown in a TextView or ImageView and edited through a bottom popup that is built on first use,
 * and submitInfo later reads those same views back as the values to send. The avatar ImageView's
 * tag carries the avatar choice: either a preset index from "1" to "4", or the URL returned after
 * a camera or gallery image is uploaded. On entry a random nickname is generated and
 * LocationService is started, and a LocationEvent arriving over EventBus fills in the district
 * field. A successful submit updates the application's login bean, opens FamilyInfoActivity and
 * finishes this screen.
 */
package com.veltaren.phone.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.veltaren.api.entity.UserInfoBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.LocationEvent;
import com.veltaren.phone.service.LocationService;
import com.veltaren.phone.ui.dialog.BottomAvatarDialog;
import com.veltaren.phone.ui.dialog.BottomDistrictDialog;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.BottomListDialog;
import com.veltaren.phone.ui.dialog.BottomTimeDialog;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.annotation.NeedsPermission;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class InfoSupplementActivity extends AppActivity {

    private final float scaleRatio = 0.8f;
    private final int delayMillis = 300;

    private ImageView avatarView;
    private TextView nicknameView, genderView, birthdayView, districtView;
    /**
     * Each dialog field stays null until its field is first tapped and is then reused, so its
     * listener, adapter and popup setup are attached only once.
     */
    private BottomAvatarDialog avatarDialog;
    private XXPermissions permissionRequester;
    private BottomEditDialog nicknameDialog;
    private BottomListDialog genderDialog;
    private BottomTimeDialog birthdayDialog;
    private BottomDistrictDialog districtDialog;
    /**
     * Cropped local image returned by SelectImageActivity; null until the user picks one, uploaded
     * right after it is set, and deleted once the profile submit succeeds.
     */
    private File avatarFile;

    // 静态方法
    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, InfoSupplementActivity.class);
        // Starting an activity from a non-Activity context such as the application requires a new
        // task, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_supplement_activity;
    }

    @Override
    public void initView() {
        // 注册事件分发
        EventBus.getDefault().register(this);

        // Removes the title bar's back icon; together with onBackPressed sending the user to the
        // home screen, this page offers no route back to the previous step.
        getTitleBar().setLeftIcon(null);

        avatarView = findViewById(R.id.image_avatar);
        nicknameView = findViewById(R.id.tv_nickname);
        genderView = findViewById(R.id.tv_gender);
        birthdayView = findViewById(R.id.tv_birthday);
        districtView = findViewById(R.id.tv_district);

        // Location starts at once so the district can already be filled in by onLocationEvent
        // before the user reaches that field.
        requestLocationPermission();
        generateRandomNickname();

        // 设置点击监听
        setOnClickListener(R.id.btn_pick_image, R.id.btn_nickname, R.id.btn_gender, R.id.btn_birthday,
                R.id.btn_district, R.id.btn_next);
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void requestLocationPermission() {
        // No result is read here; the outcome arrives later as a LocationEvent handled by
        // onLocationEvent.
        Intent intent = new Intent(getContext(), LocationService.class);
        getContext().startService(intent);
    }

    @Override
    public void initData() {
        // These defaults let the birthday and gender checks in submitInfo pass without the user
        // touching them; an untouched gender submits as 1.
        birthdayView.setText("1990/01/01");
        genderView.setText(R.string.ll_man);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Each field button opens the editor for its field, and btn_next runs validation and
        // submission; the nickname editor is seeded with the current text, so edits start from the
        // generated name.
        switch (view.getId()) {
            case R.id.btn_pick_image:
                showAvatarDialog();
                break;
            case R.id.btn_nickname:
                showNicknameDialog(nicknameView.getText().toString());
                break;
            case R.id.btn_gender:
                showGenderDialog();
                break;
            case R.id.btn_birthday:
                showBirthdayDialog();
                break;
            case R.id.btn_district:
                showDistrictDialog();
                break;
            case R.id.btn_next:
                submitInfo();
                break;
            default:
                break;
        }
    }

    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new BottomAvatarDialog(this);
            avatarDialog.setDialogClickListener(new BottomAvatarDialog.AvatarDialogListener() {
                @Override
                public void onSaveAvatar(int position) {
                    // Positions 1 to 4 each show a bundled preset image and store the matching
                    // index string as the tag that submitInfo maps to a URL; any other position
                    // leaves the avatar unchanged.
                    switch (position) {
                        case 1:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_male1));
                            avatarView.setTag("1");
                            break;
                        case 2:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_male2));
                            avatarView.setTag("2");
                            break;
                        case 3:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_girl1));
                            avatarView.setTag("3");
                            break;
                        case 4:
                            avatarView.setImageDrawable(AppApplication.getInstance().getDrawable(R.mipmap.img_me_avatar_girl2));
                            avatarView.setTag("4");
                            break;
                    }
                }

                @Override
                public void onStartCamera() {
                    // The avatar sheet is closed before the permission request and image picker
                    // run, so it is not left open behind them.
                    avatarDialog.dismiss();
                    // 启动相机
                    pickImage("action-camera");
                }

                @Override
                public void onStartGallery() {
                    avatarDialog.dismiss();
                    // 启动相册
                    pickImage("action-gallery");
                }
            });
            // asCustom binds the dialog to an XPopup with back-press dismissal and drag enabled;
            // the result is not kept because the dialog object itself is shown later.
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(avatarDialog);
        }
        avatarDialog.show();
    }

    private void showNicknameDialog(String content) {
        if (nicknameDialog == null) {
            nicknameDialog = new BottomEditDialog(this);
            nicknameDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // 处理用户点击确定后的逻辑
                    nicknameView.setText(nicknameDialog.getText());
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(nicknameDialog);
        }

        // Label, text and the 16-character limit are reapplied on every open, so the editor always
        // starts from what the nickname view currently shows.
        nicknameDialog.setLabel(getString(R.string.nick_name_modify));
        nicknameDialog.setText(content);
        nicknameDialog.setMaxLength(16);

        nicknameDialog.show();
    }

    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new BottomListDialog(this);
            // The dialog's own click callback does nothing; choosing a gender is handled by the
            // adapter's item listener below.
            genderDialog.setDialogClickListener(() -> {
            });

            // 创建适配器并设置数据
            LabelOptionAdapter listLabelAdapter = new LabelOptionAdapter(this);
            List<String> data = new ArrayList<>();
            data.add(getString(R.string.ll_man));
            data.add(getString(R.string.ll_woman));
            data.add(getString(R.string.ll_secret));
            listLabelAdapter.setData(data);

            // 设置适配器点击事件
            listLabelAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Reads the label the adapter marks as selected rather than using position,
                    // then closes the sheet.
                    genderView.setText(listLabelAdapter.getSelectedLabel());
                    genderDialog.dismiss();
                }
            });

            // 设置适配器到对话框
            genderDialog.setAdapter(listLabelAdapter);

            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(genderDialog);
        }

        // 设置当前选中项并显示对话框
        LabelOptionAdapter listLabelAdapter = (LabelOptionAdapter) genderDialog.getAdapter();
        // Runs on every open to align the highlighted option with the current text, e.g. the
        // default ll_man set in initData.
        listLabelAdapter.updateSelection(genderView.getText().toString());
        genderDialog.show();
    }

    private void showBirthdayDialog() {
        if (birthdayDialog == null) {
            birthdayDialog = new BottomTimeDialog(this);
            birthdayDialog.setDialogClickListener(new BottomTimeDialog.TimeSelectListener() {
                @Override
                public void onDateSelected(String time) {
                    // The date string from the dialog is stored as-is, and submitInfo sends it
                    // unchanged as the birthday.
                    birthdayView.setText(time);
                    // 隐藏对话框
                    birthdayDialog.dismiss();
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(birthdayDialog);
        }
        birthdayDialog.show();
    }

    private void showDistrictDialog() {
        if (districtDialog == null) {
            districtDialog = new BottomDistrictDialog(this);
            districtDialog.setDialogClickListener(new BottomDistrictDialog.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String area, String code) {
                    districtView.setText(area);
                    districtDialog.dismiss();
                }
            });
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(districtDialog);
        }

        // Preselects the dialog only when the current text splits into exactly three
        // space-separated parts, as written by onLocationEvent or a previous pick; any other text
        // opens the dialog without a preset.
        if (!TextUtils.isEmpty(districtView.getText())) {
            String[] added = districtView.getText().toString().split(" ");
            if (added.length == 3) {
                districtDialog.setSelectedArea(added[0], added[1], added[2]);
            }
        }

        districtDialog.show();
    }

    // 事件分发
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Writes province, city and district joined by single spaces, the same format that
        // showDistrictDialog and submitInfo split apart again.
        districtView.setText(AppApplication.getInstance().location.province + " " + AppApplication.getInstance().location.city
                + " " +AppApplication.getInstance().location.district);
    }

    private void generateRandomNickname() {
        String nickName = "";
        // Each of five rounds scales one random value to the range 0 to 36: below 26 it adds the
        // letter 'a' plus the whole part, e.g. 0.5 gives 18, which is 's'; otherwise it adds the
        // digit from the value minus 26, e.g. 0.9 gives 32.4, which is digit 6.
        for (int i = 0; i < 5; i++) {
            double random = Math.random();
            if (random * 36 < 26) {
                nickName += (char) (97 + random * 36);
            } else {
                nickName += (int) (random * 36 - 26);
            }
        }
        nicknameView.setText(getString(R.string.veltaren_user) + nickName);
    }

    // 信息提交
    private void submitInfo() {

        // No tag means neither a preset nor an uploaded image has been chosen, and submission
        // stops here.
        String avatar = avatarView.getTag() == null ? null : avatarView.getTag().toString();
        if (TextUtils.isEmpty(avatar)) {
            toast(R.string.please_select_avatar);
            return;
        }

        // Preset indexes become fixed default image URLs; a tag that is already an uploaded image
        // URL matches no case and is sent unchanged.
        switch (avatar) {
            case "1":
                avatar = "https://static-images.example/avatar/default/img_me_avatar_male1.png";
                break;
            case "2":
                avatar = "https://static-images.example/avatar/default/img_me_avatar_male2.png";
                break;
            case "3":
                avatar = "https://static-images.example/avatar/default/img_me_avatar_girl1.png";
                break;
            case "4":
                avatar = "https://static-images.example/avatar/default/img_me_avatar_girl2.png";
                break;
        }

        // Trimming rejects a nickname made only of spaces, and the trimmed text is what is sent.
        String nickname = nicknameView.getText() == null ? null : nicknameView.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            toast(R.string.please_enter_nickname);
            return;
        }

        String genderText = genderView.getText() == null ? null : genderView.getText().toString();
        if (TextUtils.isEmpty(genderText)) {
            toast(R.string.please_select_gender);
            return;
        }

        int gender;
        // The displayed label is compared with the localized strings: ll_man gives 1, ll_woman
        // gives 2, and anything else, including ll_secret, gives 3.
        if(getString(R.string.ll_man).equals(genderText)) {
            gender = 1;
        }
        else if(getString(R.string.ll_woman).equals(genderText)) {
            gender = 2;
        }
        else {
            gender = 3;
        }

        String birthday = birthdayView.getText() == null ? null : birthdayView.getText().toString();
        if (TextUtils.isEmpty(birthday)) {
            toast(R.string.please_select_birthday);
            return;
        }

        String district = districtView.getText() == null ? null : districtView.getText().toString();
        if (TextUtils.isEmpty(district)) {
            toast(R.string.please_select_district);
            return;
        }

        // The district text is assumed to be "province city district" split by single spaces, as
        // written by onLocationEvent and the district dialog. Text with fewer than three parts
        // is treated as no district selected.
        String [] added = district.split(" ");
        if (added.length < 3) {
            toast(R.string.please_select_district);
            return;
        }

        // 创建 UserInfo 对象并设置属性
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setNickName(nickname);
        // Gender travels as its digit in string form, e.g. "2".
        userInfo.setGender(gender+"");
        userInfo.setBirthday(birthday);
        // Only the first three parts are used, so "A B C D" sends district C and drops D.
        userInfo.setProvince(added[0]);
        userInfo.setCity(added[1]);
        userInfo.setDistrict(added[2]);
        userInfo.setAvatar(avatar);

        // 隐藏软键盘
        hideKeyboard(getCurrentFocus());

        // 发送网络请求
        LLHttpManager.editBasicInfo(this, userInfo, new HttpCallback<HttpData<Void>>(this) {
            // The wait dialog covers the whole request, from onStart to onEnd, whatever the
            // outcome.
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
            @Override
            public void onSucceed(HttpData<Void> data) {
                // When the server does not report success, nothing else happens here and the user
                // stays on this page.
                if (data.isRequestSucceed()) {
                    if(avatarFile!=null) {
                        // The uploaded copy is referenced by its URL from now on, so the local
                        // cropped file can be removed.
                        avatarFile.delete();
                    }

                    // Stores progress value 2 and the submitted info on the shared login bean,
                    // then passes the same bean back through setLoginBean.
                    AppApplication.getInstance().getLoginBean().setRegistrationProgress(2);
                    AppApplication.getInstance().getLoginBean().setUserInfo(userInfo);
                    AppApplication.getInstance().setLoginBean(AppApplication.getInstance().getLoginBean());

                    // The next step is started before this page finishes.
                    FamilyInfoActivity.start(InfoSupplementActivity.this);

                    // 完成当前页面
                    finish();
                }
            }

            @Override
            public void onFail(Exception e) {
                // Failures are left to the base HttpCallback handling.
                super.onFail(e);
            }
        });
    }

    // 打开图片选择
    private void pickImage(String action) {
        // The permission helper is created once for this activity and reused on later picks.
        if (permissionRequester == null) {
            permissionRequester = XXPermissions.with(this);
        }

        permissionRequester
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant does nothing; only when every requested permission is
                        // granted does the picker open.
                        if (allGranted) {
                            openImageSelect(action);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        ToastUtils.show(R.string.common_permission_fail_1);
                    }
                });
    }

    // 打开选择图片页面
    private void openImageSelect(String action) {
        Intent intent = new Intent(InfoSupplementActivity.this, SelectImageActivity.class);
        // The action string chosen in the avatar sheet (camera or gallery) is passed as the
        // "ACTION" extra for SelectImageActivity to act on.
        intent.setAction("action_square");
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
            @Override
            public void onActivityResult(int resultCode, @Nullable Intent data) {
                // Any result that carries extras is taken as a completed pick, whatever resultCode
                // is, and its crop path replaces avatarFile.
                if (data != null && data.getExtras() != null) {
                    String imagePath = data.getExtras().getString("crop_image_path");
                    avatarFile = new File(imagePath);
                    // 上传图片到后端
                    uploadAvatar();
                }
            }
        });
    }

    // 上传图片到后端
    private void uploadAvatar() {
        // Nothing to upload when no image has been picked.
        if(avatarFile == null) {
            return;
        }
        showWaitDialog();
        ImageUploader.upload(AppApplication.getInstance().getPhone(), avatarFile, new ImageUploader.OnUploadListener() {
            @Override
            public void onSuccess(String imageUrl) {
                // 加载本地文件并设置到 ImageView
                if(imageUrl!=null) {
                    // Shows the local file instead of downloading the returned URL, cropped to a
                    // centered circle, and keeps the current drawable as placeholder and error
                    // image.
                    GlideApp.with(getActivity())
                            .load(avatarFile)
                            .placeholder(avatarView.getDrawable())
                            .error(avatarView.getDrawable())
                            .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                            .into(avatarView);

                    // Replacing the tag with the URL makes submitInfo send it as the avatar
                    // instead of a preset.
                    avatarView.setTag(imageUrl);
                    hideWaitDialog();
                }
            }
            @Override
            public void onFailure() {
                hideWaitDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is forwarded, so the location permission can be checked again
        // after returning from elsewhere.
        onLocationPermissionResult(requestCode);
    }

    private void onLocationPermissionResult(int requestCode) {
        switch (requestCode) {
            // Only request code 1025 is handled: both location permissions are checked again, and
            // location restarts if they are now granted.
            case 1025:
                // 当再次 onActivityResult 回调时，授权结果可能已经改变
                if (XXPermissions.isGranted(
                        getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 重新执行定位
                    requestLocationPermission();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of calling super, so this activity is not finished
        // and the profile step remains on return.
        Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        startActivity(intentHome);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initView so EventBus holds no reference to a destroyed
        // activity.
        super.onDestroy();
        // 解注册事件分发
        EventBus.getDefault().unregister(this);
    }

}
