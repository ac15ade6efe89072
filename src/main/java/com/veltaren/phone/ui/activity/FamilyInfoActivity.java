/*
 * Collects a house name, a map location and a set of room labels, then creates the house on the
 * server. initView reads the TYPE extra into type, which sets the mode. A value of 1 gives an
 * add-house title and a Save button; any other value keeps the skip button and removes the back
 * icon. The name dialog and the LocationActivity result each fill a text view and call
 * updateStartButton. saveHouse reads those views plus the location field set in onActivityResult.
 * After a successful create, registration progress is set to 3 and the new house is switched to
 * and loaded; when type is not 0, a default-house request runs first.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.manager.FlowLayoutManager;
import com.veltaren.phone.ui.activity.map.LocationActivity;
import com.veltaren.phone.ui.dialog.BottomEditDialog;

import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import app.ui.adapter.RoomLabelAdapter;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 房屋信息界面
 */
public final class FamilyInfoActivity extends AppActivity {

    /**
     * Mode read from the TYPE extra in initView; it is 0 when the extra is absent, as with the
     * one-argument start.
     */
    public int type;

    private TextView houseNameView;
    private TextView locationView;
    private RecyclerView roomRecyclerView;
    private View startButton;

    private RoomLabelAdapter roomAdapter;

    private BottomEditDialog editDialog;
    /**
     * Location picked in LocationActivity; it stays null until a RESULT_OK result with a DATA
     * extra arrives, and saveHouse reads its coordinates and region ids.
     */
    private LocationData location;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, FamilyInfoActivity.class);
        // A non-Activity context has no task to launch into, so NEW_TASK is added; no TYPE extra
        // is put, so the screen opens with type 0.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Puts type as the TYPE extra; unlike the one-argument overload it adds no NEW_TASK flag for a
     * non-Activity context.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, FamilyInfoActivity.class);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.family_info_activity;
    }

    @Override
    public void initView() {

        type = getIntent().getIntExtra("TYPE", 0);
        houseNameView = findViewById(R.id.tv_family_name);
        locationView = findViewById(R.id.tv_family_location);
        roomRecyclerView = findViewById(R.id.room_recycler_view);

        TextView skipButton = findViewById(R.id.btn_skip);
        startButton = findViewById(R.id.btn_start);

        setOnClickListener(R.id.btn_family_name, R.id.btn_family_location, R.id.btn_skip, R.id.btn_start);

        skipButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipButton.getPaint().setAntiAlias(true);

        // Room labels wrap across rows through FlowLayoutManager, and item clicks get an empty
        // handler.
        roomRecyclerView.setLayoutManager(new FlowLayoutManager(this, true));
        roomAdapter = new RoomLabelAdapter(this);
        roomRecyclerView.setAdapter(roomAdapter);

        roomAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            }
        });

        // In add-house mode the skip button is hidden, the start button reads Save and the name
        // starts empty. Otherwise the back icon is removed, which matches onBackPressed leaving
        // for the home screen when type is 0.
        if (type == 1) {
            setTitle(R.string.add_house);
            skipButton.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.btn_start)).setText(R.string.save);
            skipButton.setVisibility(View.GONE);
            houseNameView.setText((CharSequence) null);
        } else {
            getTitleBar().setLeftIcon(null);
        }
    }

    /**
     * Start is enabled only when both the location text and the house name text are non-empty;
     * this runs after the name dialog confirms and after a location result.
     */
    private void updateStartButton() {
        if (!TextUtils.isEmpty(locationView.getText())
            && !TextUtils.isEmpty(houseNameView.getText())) {
            startButton.setEnabled(true);
        } else {
            startButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // In type 0, back does not finish this activity; it opens the launcher home screen
        // instead.
        if (type == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initData() {
        // Fourteen fixed room names are handed to selectLabels; saveHouse later sends the
        // adapter's getSelectedLabels as roomNames.
        List<String> roomTypList = new ArrayList<>();
        roomTypList.add("客厅");
        roomTypList.add("主卧");
        roomTypList.add("餐厅");
        roomTypList.add("厨房");
        roomTypList.add("主卫");
        roomTypList.add("客卧");
        roomTypList.add("次卧");
        roomTypList.add("儿童房");
        roomTypList.add("玄关");
        roomTypList.add("婴儿房");
        roomTypList.add("阳台");
        roomTypList.add("书房");
        roomTypList.add("保姆房");
        roomTypList.add("电竞房");
        roomAdapter.selectLabels(roomTypList);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_family_name:
                showNameDialog(houseNameView.getText().toString());
                break;
            case R.id.btn_family_location:
                // LOCATION_REQUEST_CODE is what onActivityResult checks before reading the picked
                // LocationData.
                LocationActivity.startForResult(
                    this,
                    null,
                    LocationActivity.LOCATION_REQUEST_CODE);
                break;
            case R.id.btn_skip:
                // Skipping sets registration progress 3 on the login bean, stores it again through
                // setLoginBean, and loads the house without creating one here.
                AppApplication.getInstance().getLoginBean().setRegistrationProgress(
                    3);
                AppApplication.getInstance().setLoginBean(AppApplication.getInstance().getLoginBean());
                AppApplication.getInstance().loadHouse((AppActivity) getActivity(), getString(R.string.init_house_info));
                break;
            case R.id.btn_start:
                saveHouse();
                break;
            default:
                break;
        }
    }

    private void showNameDialog(String houseName) {
        // The dialog is built once and reused; the XPopup builder wraps it so the soft keyboard
        // opens and the dialog moves up above it.
        if (editDialog == null) {
            editDialog = new BottomEditDialog(this);
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    houseNameView.setText(editDialog.getText());
                    updateStartButton();
                }
            });
            new XPopup
                .Builder(this)
                .autoOpenSoftInput(true)
                .moveUpToKeyboard(true)
                .asCustom(editDialog);
        }
        // Label, text and max length are reset on every call, so the dialog opens with the current
        // name and accepts at most 16 characters.
        editDialog.setLabel(getString(R.string.house_home));
        editDialog.setText(houseName);
        editDialog.setMaxLength(16);
        editDialog.show();
    }

    private void saveHouse() {
        // The name is trimmed before the empty check, so a name of only spaces is rejected and the
        // trimmed form is sent.
        String name = houseNameView.getText() == null ? null : houseNameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toast(R.string.please_enter_house_name);
            return;
        }
        // In this class locationView is only set in onActivityResult, together with the location
        // field, so passing this check is what lets the lines below read this.location.
        String location = locationView.getText() == null ? null : locationView.getText().toString();
        if (TextUtils.isEmpty(location)) {
            toast(R.string.please_select_location);
            return;
        }

        Map<String, Object> requestParam = new HashMap<>();
        requestParam.put("name", name);
        requestParam.put("avatar", "");
        requestParam.put("longitude", this.location.longitude);
        requestParam.put("latitude", this.location.latitude);
        requestParam.put("provinceId", this.location.provinceId);
        requestParam.put("province", this.location.province);
        // cityId and districtId are not sent as stored; each is formed with + from the province id
        // and the lower-level ids of the picked location.
        requestParam.put("cityId", this.location.provinceId + this.location.cityId);
        requestParam.put("city", this.location.city);
        requestParam.put("districtId", this.location.provinceId + this.location.cityId + this.location.districtId);
        requestParam.put("district", this.location.district);
        requestParam.put("address", location);
        requestParam.put("isFlatFloor", true);
        // The screen's own mode value goes to the server as type.
        requestParam.put("type", type);
        requestParam.put("roomNames", roomAdapter.getSelectedLabels());

        hideKeyboard(getCurrentFocus());

        // On success the login bean gets registration progress 3 and is stored again. Type 0
        // switches to the new house and loads it directly; other types first make it the default
        // house through editDefaultHouse.
        LLHttpManager.addHouse(this, requestParam, new HttpCallback<HttpData<HouseBean>>(this) {
            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.creating_house));
            }

            @Override
            public void onSucceed(HttpData<HouseBean> result) {
                super.onSucceed(result);

                FamilyInfoActivity.this.toast(R.string.create_success);
                AppApplication.getInstance().getLoginBean().setRegistrationProgress(3);
                AppApplication.getInstance().setLoginBean(AppApplication.getInstance().getLoginBean());

                final HouseBean house = result.getData();
                if (type == 0) {
                    AppApplication.getInstance().switchHouse(house);
                    AppApplication.getInstance().loadHouse((AppActivity) getActivity(), getString(R.string.init_house_info));
                } else {
                    // 将新添加的房屋设置为默认房屋
                    LLHttpManager.editDefaultHouse(
                        FamilyInfoActivity.this, AppApplication.getInstance().getLoginBean() == null ? null :
                            AppApplication.getInstance().getLoginBean().getToken(), house.getHouseSerialNo(),
                        new HttpCallback<HttpData<Void>>(FamilyInfoActivity.this) {
                            // This nested request shows its own wait dialog and hides it in onEnd;
                            // on success it switches to the new house and loads it with the
                            // switching message.
                            @Override
                            public void onStart(Call call) {
                                showWaitDialog(getString(R.string.switching_houses));
                            }

                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                AppApplication.getInstance().switchHouse(house);
                                AppApplication.getInstance().loadHouse((AppActivity) getActivity(), getString(R.string.switching_houses));
                            }

                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                            }

                            @Override
                            public void onEnd(Call call) {
                                hideWaitDialog();
                            }
                        });
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Umeng client before the RESULT_OK check, so it also sees cancelled
        // results.
        com.hjq.umeng.UmengClient.onActivityResult(this, requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        // The request code must match the one passed to LocationActivity.startForResult.
        // With RESULT_OK, data is assumed to be non-null.
        if (requestCode == LocationActivity.LOCATION_REQUEST_CODE) {
            location = (LocationData) data.getSerializableExtra("DATA");
            if (location != null) {
                // The label is the city joined to locationCN. updateStartButton runs even when
                // DATA was missing, so the button reflects whatever text is shown.
                locationView.setText(location.city + location.locationCN);
            }
            updateStartButton();
        }
    }
}
