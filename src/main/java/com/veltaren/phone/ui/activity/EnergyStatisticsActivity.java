/*
 * Shows electricity use and cost for today, the last seven days and the last thirty days, for the
 * whole house or for chosen rooms. Each onResume reloads the three totals using allHouse and
 * selectedRoomSerialNos. The area dialog updates both fields and the area label, then reloads. The
 * date dialog opens the detail screen with the same area selection and the chosen range, and the
 * title bar's right button opens the price configuration screen.
 */
package com.veltaren.phone.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.ElecPeriodBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomAreaSelectDialog_Energy;
import com.veltaren.phone.ui.dialog.BottomCalendarSelectDialog;

import app.db.manager.FloorDBManager;
import com.hjq.base.action.KeyboardAction;
import com.veltaren.phone.action.TitleBarAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnergyStatisticsActivity extends AppActivity {

    private TextView selectAreasView; //已选区域

    private View selectDateView; //日期选择

    /**
     * Each holder wraps one included card layout and is bound to a different period of the same
     * response.
     */
    public EnergyItemHolder todayItem;
    public EnergyItemHolder weekItem;
    public EnergyItemHolder monthItem;

    public BottomAreaSelectDialog_Energy areaSelectDialog;
    public BottomCalendarSelectDialog calendarDialog;

    /**
     * Starts as true so the first load covers the whole house, matching the label set in initData.
     */
    private boolean allHouse = true;
    /**
     * Only sent when allHouse is false; it is replaced, not appended to, on each area selection.
     */
    private ArrayList<String> selectedRoomSerialNos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_energy_statistics;
    }

    @Override
    public void initView() {

        selectAreasView = findViewById(R.id.select_areas);
        selectDateView = findViewById(R.id.select_date);

        todayItem = new EnergyItemHolder(findViewById(R.id.energy_item_1), getString(R.string.today_energy));
        weekItem = new EnergyItemHolder(findViewById(R.id.energy_item_2), getString(R.string.week_energy));
        monthItem = new EnergyItemHolder(findViewById(R.id.energy_item_3), getString(R.string.month_energy));

        setOnClickListener(selectAreasView, selectDateView);
    }

    @Override
    public void initData() {
        selectAreasView.setText(R.string.whole_house);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading on every resume, not once in initData, means returning from the price or detail
        // screen requests fresh totals.
        loadStatistics();
    }

    private void loadStatistics() {


        // The room list is sent only for a partial selection; a whole-house request passes null
        // for it.
        LLHttpManager.getElecStatistics(this,
                allHouse,
                AppApplication.getInstance().getCurrentHouseSerialNo(),
                allHouse ? null : selectedRoomSerialNos,
                new HttpCallback<HttpData<ElecPeriodBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<ElecPeriodBean> result) {
                        super.onSucceed(result);

                        ElecPeriodBean elec = result.getData();

                        // The three cards come from one response: today, the last seven days and
                        // the last thirty days.
                        todayItem.bind(elec.getToday());
                        weekItem.bind(elec.getLastSevenDays());
                        monthItem.bind(elec.getLastThirtyDays());
                    }
                });
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        startActivity(EnergyDillActivity.class);
    }

    @Override
    public void onClick(View view) {
        hideKeyboard(view);

        if (view == selectAreasView) {
            showAreaSelectDialog();
        } else if (view == selectDateView) {
            showCalendarDialog();
        }
    }

    private void showAreaSelectDialog() {
        if (areaSelectDialog == null) {
            // Created once as an anonymous subclass so its selection callback can update this
            // screen's fields directly.
            areaSelectDialog = new BottomAreaSelectDialog_Energy(getContext()) {
                @Override
                public void onAreaSelected(boolean allHouse, Map<String, RoomBean> rooms) {

                    // The qualified name is needed because the callback parameter has the same
                    // name as the field.
                    EnergyStatisticsActivity.this.allHouse = allHouse;
                    if (allHouse) {
                        selectAreasView.setText(R.string.whole_house);
                    } else {
                        // The serial list is rebuilt from the rooms map values, so its order
                        // follows the map's iteration order.
                        ArrayList<String> roomSerials = new ArrayList<>();
                        for (RoomBean roomBean : rooms.values()) {
                            roomSerials.add(roomBean.getRoomSerialNo());
                        }
                        selectedRoomSerialNos = roomSerials;

                        // The label joins the dialog's non-empty area titles with "、"; for titles
                        // "A", "" and "B" it becomes "A、B".
                        StringBuilder builder = new StringBuilder();
                        for (String title : areaSelectDialog.getSelectAreaTitle().values()) {
                            if (!TextUtils.isEmpty(title)) {
                                if (builder.length() == 0) {
                                    builder.append(title);
                                } else {
                                    builder.append("、").append(title);
                                }
                            }
                        }
                        selectAreasView.setText(builder.toString());
                    }

                    loadStatistics();
                }
            };
            new XPopup.Builder(getContext()).enableDrag(false).dismissOnBackPressed(true).asCustom(areaSelectDialog);
        }

        // Floors are read from the local database on every open, so the dialog reflects the latest
        // stored floors.
        List<FloorBean> data = FloorDBManager.getInstance(getContext()).getFloorsWithCommon();

        areaSelectDialog.setFloors(data);

        areaSelectDialog.show();
    }

    private void showCalendarDialog() {
        if (calendarDialog == null) {
            calendarDialog = new BottomCalendarSelectDialog(getContext()) {
                @Override
                public void onSave(String startDate, String endDate) {
                    super.onSave(startDate, endDate);

                    // The area label's current text is passed on as the detail screen's title,
                    // together with the same selection used for the totals here.
                    EnergyStatisticsDetailActivity.start(getAppActivity(), allHouse, selectedRoomSerialNos, selectAreasView.getText().toString(), startDate, endDate);
                }
            };

            new XPopup.Builder(getContext()).enableDrag(false).dismissOnBackPressed(true).asCustom(calendarDialog);
        }
        calendarDialog.show();
    }

    /**
     * Binds one summary card. The title is fixed at construction, and bind writes energy and cost
     * with two decimals in the default locale, e.g. 3.456 becomes "3.46".
     */
    public static class EnergyItemHolder {
        public TextView titleView;
        public TextView electricityView;
        public TextView billView;

        public EnergyItemHolder(View view, String title) {
            titleView = view.findViewById(R.id.title);
            titleView.setText(title);

            electricityView = view.findViewById(R.id.electricity);

            billView = view.findViewById(R.id.e_bill);
        }

        public void bind(ElecPeriodBean.ElecBean elec) {
            electricityView.setText(String.format("%.2f", elec.elec));

            billView.setText(String.format("%.2f", elec.bill));
        }
    }
}
