/*
 * Lists the user's houses in a LinearLayout, reloading them from the server every time the screen
 * resumes. The current house is labelled. Tapping any other house asks the server to make it the
 * default, then switches and loads it through AppApplication. The buttons open the add-house,
 * room, member and transfer screens. With type 2, the current-house section holding those buttons
 * is hidden.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import java.util.List;

/**
 * 家庭管理: the user's houses, switching to another one and adding one, and the current house's
 * rooms, members and transfer. Type 2 is opened after the current house was lost, to pick another.
 */
public final class HomeManagerActivity extends AppActivity {

    /**
     * Any type other than 2 shows the current-house section.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, HomeManagerActivity.class);
        intent.putExtra("type", type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private LinearLayout houseListLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_manager;
    }

    @Override
    public void initView() {
        setTitle(R.string.home_manage);
        houseListLayout = findViewById(R.id.ll_house_list);
        setOnClickListener(R.id.btn_add_house, R.id.btn_room_manage, R.id.btn_member_manage, R.id.btn_house_transfer);
        // The lost house's rooms, members and transfer are no longer the user's
        if (getInt("type") == 2) {
            findViewById(R.id.ll_current_house).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every return, so a house added meanwhile is listed
        LLHttpManager.getbasichouseinfolist(this, new HttpCallback<HttpData<List<HouseBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<HouseBean>> result) {
                // result.getData() is passed straight to showHouses, which loops over it.
                showHouses(result.getData());
            }
        });
    }

    private void showHouses(List<HouseBean> houses) {
        // Old rows are cleared first, so repeated resumes don't stack duplicate houses.
        houseListLayout.removeAllViews();
        String currentHouseSerialNo = AppApplication.getInstance().getCurrentHouseSerialNo();
        for (HouseBean house : houses) {
            SettingBar houseBar = new SettingBar(this);
            houseBar.setLeftText(house.getName());
            // The current house is matched by serial number. It gets a label and no click
            // listener, so tapping it does nothing.
            if (house.getHouseSerialNo().equals(currentHouseSerialNo)) {
                houseBar.setRightText(R.string.current_house);
            } else {
                // Each lambda captures its own house, so a tap switches to the row it was made
                // for.
                houseBar.setOnClickListener(v -> switchHouse(house));
            }
            houseListLayout.addView(houseBar);
        }
    }

    /**
     * Makes the house the default one on the server, then loads it, which opens the home screen.
     */
    private void switchHouse(HouseBean house) {
        // Without a login bean, the request is sent with a null token.
        String token = AppApplication.getInstance().getLoginBean() == null ? null : AppApplication.getInstance().getLoginBean().getToken();
        LLHttpManager.editDefaultHouse(this, token, house.getHouseSerialNo(), new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                // The local switch happens only after the server accepts the new default. A failed
                // request leaves the current house unchanged.
                AppApplication.getInstance().switchHouse(house);
                AppApplication.getInstance().loadHouse(HomeManagerActivity.this, getString(R.string.switching_houses));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_house:
                // The add-house screen is opened with type 1.
                FamilyInfoActivity.start(this, 1);
                break;
            case R.id.btn_room_manage:
                RoomManagementActivity.start(this);
                break;
            case R.id.btn_member_manage:
                startActivity(MemberManagerActivity.class);
                break;
            case R.id.btn_house_transfer:
                startActivity(HouseTransferActivity.class);
                break;
            default:
                break;
        }
    }
}
