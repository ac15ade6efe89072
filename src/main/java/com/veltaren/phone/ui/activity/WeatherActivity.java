/*
 * Lets the user choose weather values of a single weather type and a reference area for a linkage
 * condition, then writes them into the linkage being edited. initView loads the weather types into
 * a list. Tapping a type either selects its only value at once or opens a reusable check-list
 * dialog, and both paths clear selectedValuesByType before storing the choice under the tapped
 * type. initData finds the condition whose serial number matches the "serial_no" value, and
 * refreshSummary rebuilds the area text and the selection from it. The area bar opens
 * LocationActivity for a result, and the title bar's right button copies everything into a new or
 * existing condition before returning to EditLinkageActivity.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.layout.SettingBar;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.WeatherValueBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.bean.WeatherTypeBean;
import com.veltaren.phone.ui.activity.map.LocationActivity;
import com.veltaren.phone.ui.dialog.BottomCheckListDialog;

import com.hjq.base.BaseAdapter;
import com.lxj.xpopup.XPopup;
import app.scene.support.EditLinkageHolder;
import app.scene.support.WeatherTypeLoader;
import app.ui.adapter.WeatherSelectAdapter;
import app.ui.adapter.WeatherTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 原则：选中天气时，以该天气的类型为准，同一时间只有一种天气类型的条件能被选中
 */
public final class WeatherActivity extends AppActivity {
    private SettingBar referenceAreaBar;
    private TextView conditionView;
    private RecyclerView recyclerView;
    private WeatherTypeAdapter weatherTypeAdapter;
    /**
     * Linkage shared through EditLinkageHolder; null until initData finds one or onRightClick
     * creates one.
     */
    private LinkageBean linkageBean;
    /**
     * Condition being edited; stays null when no stored condition matches serialNo, which makes
     * onRightClick append a new one.
     */
    private LinkageBean.LinkageCondition linkageCondition;
    private List<WeatherTypeBean> weatherTypes;
    private String serialNo;
    // 数据结构是：key = 天气类型，value = 该类型下选中的天气条件，初始状态天气类型为-1，表示全部天气均未选中
    private SparseArray<List<WeatherValueBean>> selectedValuesByType = new SparseArray<>();
    private int currentWeatherType = -1;
    private String areaName;

    private String areaCode;
    private List<WeatherValueBean> weatherValues;//当前选择的天气信息
    private double latitude;
    private double longitude;
    /**
     * Search range sent to and read back from LocationActivity, or taken from the current house's
     * range.
     */
    private int scopeLong;


    @Override
    public int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    public void initView() {
        referenceAreaBar = findViewById(R.id.setting_reference_area);
        conditionView = findViewById(R.id.tv_weather_condition);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        weatherTypeAdapter = new WeatherTypeAdapter(getContext());
        // The same list backs the adapter and the lookups in refreshSummary and onRightClick, so
        // value-to-type matching uses this loaded set.
        weatherTypes = WeatherTypeLoader.loadWeatherTypes(getContext());
        weatherTypeAdapter.setData(weatherTypes);
        recyclerView.setAdapter(weatherTypeAdapter);
        weatherTypeAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                WeatherTypeBean weatherTypeBean = weatherTypeAdapter.getData().get(position);
                // Remembered in a field so the dialog's save listener, created only once, stores
                // values under the most recently tapped type.
                selectedType = weatherTypeBean.getType();

                if (weatherTypeBean.getValues().size() == 1) {
                    // 如果列表只有单个，不需要弹出选择框，选择单个天气时，直接显示
                    WeatherValueBean weatherValueBean = weatherTypeBean.getValues().get(0);

                    List<WeatherValueBean> werValueBeanList = new ArrayList<>();
                    werValueBeanList.add(weatherValueBean);

                    // The value's name doubles as a string resource name, so the label shown comes
                    // from resources rather than from the bean.
                    int id = getResources().getIdentifier(weatherValueBean.getName(), "string", getContext()
                            .getPackageName());
                    String text = getString(id);
                    conditionView.setText(getString(R.string.effective_when_time_holder, text));
                    // Clearing before the put keeps at most one type in the map, which is what
                    // lets onRightClick read index 0 as the chosen type.
                    selectedValuesByType.clear();
                    selectedValuesByType.put(selectedType, werValueBeanList);
                    weatherTypeAdapter.selectByType(selectedType);

                    // 设置“完成”为Enable
                    getTitleBar().getRightView().setEnabled(true);
                } else {
                    showWeatherValueDialog(weatherTypeBean.getValues()); // 弹出选择框
                }
            }
        });


        setOnClickListener(referenceAreaBar);
        // Disabled at start; only the single-value tap or a non-empty dialog save turns it on.
        getTitleBar().getRightView().setEnabled(false);
    }

    @Override
    public void initData() {
        serialNo = getString("serial_no");
        linkageBean = EditLinkageHolder.getEditLinkage();
        if (linkageBean != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            // A blank serialNo skips the search, so the page opens as a new condition with no
            // stored values.
            if (linkageConditions != null && linkageConditions.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                for (LinkageBean.LinkageCondition condition : linkageConditions) {
                    // The first condition with a matching serial number wins; the loop stops
                    // there.
                    if (condition.getConditionSerialNo().equals(serialNo)) {
                        linkageCondition = condition;

                        areaName = linkageCondition.getAreaName();
                        areaCode = linkageCondition.getAreaCoding();
                        weatherValues = linkageCondition.getWeatherKeyValue();
                        latitude = linkageCondition.getLatitude();
                        longitude = linkageCondition.getLongitude();
                        scopeLong = linkageCondition.getScopeLong();
                        break;
                    }
                }
            }
        }

        // Runs even when nothing matched, so the area falls back to the current house.
        refreshSummary();
    }

    private void refreshSummary() {
        // An empty area name means no stored area, so location, range, name and code all come from
        // the current house; the name joins province, city and district with spaces.
        if (TextUtils.isEmpty(areaName)) {
            longitude = AppApplication.getInstance().getCurrentHouse().getLongitude();
            latitude = AppApplication.getInstance().getCurrentHouse().getLatitude();
            scopeLong = AppApplication.getInstance().getCurrentHouse().getRange();
            areaName = AppApplication.getInstance().getCurrentHouse().getProvince() + " " + AppApplication
                    .getInstance().getCurrentHouse().getCity() + " " + AppApplication
                    .getInstance().getCurrentHouse().getDistrict();
            areaCode = AppApplication.getInstance().getCurrentHouse().getDistrictId();
        }

        referenceAreaBar.setRightText(areaName);

        // Stored values are mapped back to one weather type so the list and summary show the
        // previous choice.
        if (weatherValues != null) {
            List<WeatherValueBean> selectedValues = new ArrayList<>();
            List<WeatherValueBean> selectWeatherValues = new ArrayList<>();
            StringBuilder nameBuilder = new StringBuilder();
            valueLoop:
            for (WeatherValueBean weatherValue : weatherValues) {
                int value = weatherValue.getValue();
                // While no type is fixed yet, every type is searched; the first match fixes the
                // type. For example, stored values [3, 5] where 3 belongs to type T set
                // currentWeatherType to T, and 5 is then looked up only among T's values.
                if (selectWeatherValues.size() == 0) { // 说明是首次进入此页面初始化
                    for (WeatherTypeBean typeBean : weatherTypes) {
                        for (WeatherValueBean bean : typeBean.getValues()) {
                            if (bean.getValue() == value) {
                                currentWeatherType = typeBean.getType();
                                selectWeatherValues = typeBean.getValues();
                                selectedValues.add(new WeatherValueBean(value, bean.getName()));
                                int id = getResources().getIdentifier(bean.getName(), "string", getContext()
                                        .getPackageName());
                                nameBuilder.append(getString(id)).append("、");
                                // Jumps to the next stored value, leaving both inner loops once a
                                // match is found.
                                continue valueLoop;
                            }
                        }
                    }
                } else {
                    // After the type is fixed, values not in that type are skipped and left out of
                    // the summary.
                    for (WeatherValueBean bean : selectWeatherValues) {
                        if (bean.getValue() == value) {
                            selectedValues.add(new WeatherValueBean(value, bean.getName()));
                            int id = getResources().getIdentifier(bean.getName(), "string", getContext()
                                    .getPackageName());
                            nameBuilder.append(getString(id)).append("、");
                            break;
                        }
                    }
                }
            }
            // Drops the trailing separator, so "A、B、" becomes "A、B".
            conditionView.setText(getString(R.string.effective_when_time_holder, nameBuilder.substring(0, nameBuilder
                    .length() - 1)));
            // Stored under the type found above, or under -1 when no stored value matched any
            // type.
            selectedValuesByType.put(currentWeatherType, selectedValues);
            weatherTypeAdapter.selectByType(currentWeatherType);
            // Per-value details go to the type list only for types that offer more than one value,
            // matching the dialog save path.
            if (selectWeatherValues.size() > 1) {
                weatherTypeAdapter.setWeatherValues(selectedValues);
            }
        }
    }

    @Override
    public void onRightClick(View v) {
        // An area is required; refreshSummary normally fills one from the current house.
        if (TextUtils.isEmpty(areaName)) {
            toast(R.string.please_select_reference_area_hint);
            return;
        }
        if (selectedValuesByType.size() == 0) { // 说明天气条件没有选中
            toast(R.string.please_select_specific_weather);
            return;
        }

        // The selection paths leave a single entry, so index 0 holds the chosen type and its
        // values.
        currentWeatherType = selectedValuesByType.keyAt(0);
        weatherValues = selectedValuesByType.get(currentWeatherType);

        // No matching stored condition, so a new one is built and appended to the linkage's list.
        if (linkageCondition == null) {
            if (linkageBean == null) {
                linkageBean = new LinkageBean();
                // Keeps the new linkage in the same holder that initData reads from.
                EditLinkageHolder.saveEditLinkage(linkageBean);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();
            if (linkageConditions == null) {
                // A fresh list is set back on the bean in the next step, so the added condition
                // ends up in the linkage.
                linkageConditions = new ArrayList<>();
            }
            linkageBean.setLinkageConditions(linkageConditions);

            linkageCondition = new LinkageBean.LinkageCondition();
            linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
            linkageCondition.setConditionType(4);

            linkageConditions.add(linkageCondition);
            // Sort is the 1-based position in the list. For example, with two existing conditions
            // the new one lands at index 2 and gets sort 3.
            linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
        }

        linkageCondition.setAreaType(2);
        linkageCondition.setAreaName(areaName);
        linkageCondition.setAreaCoding(areaCode);
        linkageCondition.setWeatherKeyValue(weatherValues);
        linkageCondition.setLongitude(longitude);
        linkageCondition.setLatitude(latitude);
        linkageCondition.setScopeLong(scopeLong);
        // The condition's image is the image of the type whose values were chosen; no image is set
        // if no type matches.
        if (weatherTypes != null) {
            for (WeatherTypeBean weatherTypeBean : weatherTypes) {
                if (weatherTypeBean.getType() == currentWeatherType) {
                    linkageCondition.setImageUrl(weatherTypeBean.getImage());
                    break;
                }
            }
        }
        linkageCondition.setBriefing("天气");
        // Returns to the linkage editor and closes this page so it is not left on the back stack.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), LocationActivity.class);

        LocationData locationData = new LocationData();
        // Fields still at their default of 0 mean no area is known yet, so the current house's
        // coordinates are sent instead, as "longitude:latitude".
        if (longitude > 0 && latitude > 0) {
            locationData.location = longitude + ":" + latitude;
            locationData.scopeLong = scopeLong;
        } else {
            if (AppApplication.getInstance().getCurrentHouse() != null) {
                locationData.location = AppApplication.getInstance().getCurrentHouse().getLongitude() + ":" + AppApplication.getInstance().getCurrentHouse().getLatitude();
            }
        }
        // The request code here must match the check in onActivityResult.
        LocationActivity.startForResult(WeatherActivity.this, locationData, 1, LocationActivity.LOCATION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests and cancelled picks, leaving the area unchanged.
        if (resultCode == RESULT_OK && requestCode == LocationActivity.LOCATION_REQUEST_CODE) {
            // The picked location arrives as a serializable extra under "DATA".
            LocationData mapLocationData = (LocationData) data.getSerializableExtra("DATA");
            longitude = mapLocationData.longitude;
            latitude = mapLocationData.latitude;
            scopeLong = mapLocationData.scopeLong;
            areaName = mapLocationData.province + " " + mapLocationData.city + " " + mapLocationData.district;
            // Code is built from the province, city and district ids of the picked location.
            areaCode = mapLocationData.provinceId + mapLocationData.cityId + mapLocationData.districtId;

            // Only the area is refreshed here; the weather selection is untouched.
            referenceAreaBar.setRightText(areaName);
        }
    }

    /**
     * Created lazily on the first multi-value tap and reused afterwards; only its data and
     * preselection change between shows.
     */
    private BottomCheckListDialog checkListDialog;

    /**
     * Type of the last tapped list item; the key under which the dialog's result is stored.
     */
    private int selectedType;

    private void showWeatherValueDialog(List<WeatherValueBean> values) {
        if (checkListDialog == null) {
            checkListDialog = new BottomCheckListDialog(this);
            checkListDialog.setDialogClickListener(new BottomCheckListDialog.OnSaveClickListener() {
                @Override
                public void onSaveClick() {
                    // The adapter is read when the user saves, so it reflects the values loaded
                    // for the latest tap.
                    WeatherSelectAdapter weatherAdapter = (WeatherSelectAdapter) checkListDialog.getAdapter();
                    Map<Integer, WeatherValueBean> selectedWeathers = weatherAdapter.getSelectedWeathers();
                    // An empty result disables the done button instead of clearing the current
                    // selection.
                    if (selectedWeathers != null && selectedWeathers.size() > 0) {
                        // Clearing first drops any other type's choice, keeping one type selected
                        // at a time.
                        selectedValuesByType.clear();
                        List<WeatherValueBean> selectedWeatherValues = new ArrayList<>();
                        StringBuilder nameBuilder = new StringBuilder();
                        // Values follow the map's key order, which decides both the saved list
                        // order and the label order.
                        for (int value : selectedWeathers.keySet()) {
                            selectedWeatherValues.add(selectedWeathers.get(value));
                            int id = getResources().getIdentifier(selectedWeathers.get(value).getName(), "string",
                                    getContext().getPackageName());
                            nameBuilder.append(getString(id)).append("、");
                        }
                        conditionView.setText(getString(R.string.effective_when_time_holder, nameBuilder.substring(0,
                                nameBuilder.length() - 1)));
                        checkListDialog.dismiss();
                        selectedValuesByType.put(selectedType, selectedWeatherValues);
                        weatherTypeAdapter.selectByType(selectedType);
                        if (weatherAdapter.getData().size() > 1) {
                            weatherTypeAdapter.setWeatherValues(selectedWeatherValues);
                        }

                        // 设置“完成”为Enable
                        getTitleBar().getRightView().setEnabled(true);
                    } else { // 说明没有选中天气条件
                        toast(R.string.please_select_specific_weather);

                        // 设置“完成”为Disable
                        getTitleBar().getRightView().setEnabled(false);
                    }
                }
            });
            WeatherSelectAdapter weatherValueAdapter = new WeatherSelectAdapter(this);

            checkListDialog.setAdapter(weatherValueAdapter);
            // Registers the dialog with XPopup so back press or a touch outside dismisses it.
            new XPopup.Builder(this).dismissOnBackPressed(true)
                    .dismissOnTouchOutside(true)
                    .asCustom(checkListDialog);
        }
        WeatherSelectAdapter adapter = (WeatherSelectAdapter) checkListDialog.getAdapter();
        adapter.setData(values);
        // Preselects the earlier choice for this type; get returns null when the map holds another
        // type or nothing.
        adapter.setSelectedWeathers(selectedValuesByType.get(selectedType));
        checkListDialog.show();
    }

}
