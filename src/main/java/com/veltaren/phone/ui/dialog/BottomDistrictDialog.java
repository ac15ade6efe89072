/*
 * Shows a bottom sheet with three linked wheels for picking a province, city and district from
 * area data that is read as JSON and parsed with Gson on an IO thread. onCreate binds the views,
 * styles the wheels, attaches the change listeners and starts the load. When parsing finishes,
 * restoreSelection rebuilds the adapters on the main thread and reapplies any names given to
 * setSelectedArea. Every wheel change ends in updateSelectedText, which writes the joined names
 * into the summary view and the district code into its tag. The save button hands both of these to
 * OnAreaSelectedListener.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.AreaBean;
import com.lxj.xpopup.core.BottomPopupView;

import com.veltaren.phone.util.AreaLoader;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 地区选择框
 */
public class BottomDistrictDialog extends BottomPopupView {
    private OnAreaSelectedListener listener;
    private TextView titleView;
    private TextView selectedAreaView;
    private WheelView firstWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;

    private AreaLoader areaLoader;
    /**
     * The three lists share indexes: cityList.get(p) holds the cities of provinceList.get(p), and
     * districtList.get(p).get(c) holds the districts of that city, so the wheel positions index
     * all three directly.
     */
    private List<AreaBean> provinceList = new ArrayList<>();
    private ArrayList<ArrayList<AreaBean>> cityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaBean>>> districtList = new ArrayList<>();
    private ArrayWheelAdapter provinceAdapter;
    private ArrayWheelAdapter cityAdapter;
    private ArrayWheelAdapter districtAdapter;
    /**
     * These are the names from the last setSelectedArea call, kept so that restoreSelection can
     * reapply them once the data has loaded.
     */
    private String provinceName;
    private String cityName;
    private String districtName;

    public BottomDistrictDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_wheel_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        areaLoader = new AreaLoader();
        titleView = findViewById(R.id.tv_label);
        selectedAreaView = findViewById(R.id.tv_selected_time);
        firstWheel = findViewById(R.id.options1);
        secondWheel = findViewById(R.id.options2);
        thirdWheel = findViewById(R.id.options3);
        LinearLayout linearLayout = findViewById(R.id.wheel_view_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_16);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_16);
        View save = findViewById(R.id.btn_save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is only set by updateSelectedText, so a null tag means no complete
                // selection has been shown yet, and the click does nothing.
                if (null != listener && null != selectedAreaView.getTag())
                    listener.onAreaSelected(selectedAreaView.getText().toString(), selectedAreaView.getTag().toString());
            }
        });
        titleView.setText("地区选择");
        // configureWheels and setupListeners run before loadAreaData, so the wheels already have
        // adapters and listeners when the asynchronous result arrives.
        configureWheels();
        setupListeners();
        loadAreaData();
    }

    private void configureWheels() {
        // 设置文字对齐方式
        firstWheel.setGravity(Gravity.CENTER);
        // 设置是否循环滚动
        firstWheel.setCyclic(false);
        // 设置透明渐变
        firstWheel.setAlphaGradient(true);
        //设置可见条目数量
        firstWheel.setItemsVisibleCount(5);
        // 设置分割线的颜色
        firstWheel.setDividerColor(0);
        // 设置选中项的颜色
        firstWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        // 设置文字大小
        firstWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        // The second and third wheels repeat the first wheel's settings so that all three columns
        // look and scroll the same.
        secondWheel.setGravity(Gravity.CENTER);
        secondWheel.setCyclic(false);
        secondWheel.setAlphaGradient(true);
        secondWheel.setItemsVisibleCount(5);
        secondWheel.setDividerColor(0);
        secondWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        secondWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        thirdWheel.setGravity(Gravity.CENTER);
        thirdWheel.setCyclic(false);
        thirdWheel.setAlphaGradient(true);
        thirdWheel.setItemsVisibleCount(5);
        thirdWheel.setDividerColor(0);
        thirdWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        thirdWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    /**
     * Parsing runs on an IO thread and the result is observed on the main thread, so adapters are
     * only rebuilt on the UI thread. An exception while reading or parsing goes to the error
     * consumer, which shows a toast, and the wheels are not refilled.
     */
    private void loadAreaData() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        String json = areaLoader.readJson(getContext());
                        //创建一个 gson 对象
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<AreaBean>>() {
                        }.getType();
                        ArrayList<AreaBean> province = gson.fromJson(json, type);
                        // provinceList is replaced, not filled. The adapters built in
                        // setupListeners therefore still point at the earlier empty list until
                        // restoreSelection creates new ones.
                        provinceList = province;
                        // This builds the parallel structure: for each province, one list of its
                        // cities and, for each city, a copy of its districts. Example: a province
                        // with two cities of 3 and 5 districts adds one 2-item list to cityList
                        // and one list holding lists of 3 and 5 items to districtList.
                        for (int i = 0; i < province.size(); i++) {
                            ArrayList<AreaBean> cityData = new ArrayList<>();
                            ArrayList<ArrayList<AreaBean>> district = new ArrayList<>();
                            for (int j = 0; j < province.get(i).getChilds().size(); j++) {
                                AreaBean areaBean = province.get(i).getChilds().get(j);
                                cityData.add(areaBean);
                                ArrayList<AreaBean> districtData = new ArrayList<>();
                                districtData.addAll(province.get(i).getChilds().get(j).getChilds());
                                district.add(districtData);
                            }
                            cityList.add(cityData);
                            districtList.add(district);
                        }
                        // A single value is emitted and its content is not used; it only signals
                        // that the lists are ready, which triggers restoreSelection on the main
                        // thread.
                        emitter.onNext(true);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                               @Override
                               public void accept(Boolean success) throws Exception {

                                   restoreSelection();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   ToastUtils.show(R.string.load_area_data_failed);
                               }
                           }
                );
    }

    /**
     * Each wheel starts on an adapter over provinceList, which is still empty here. The listeners
     * wire the cascade: a province change reloads the city and district wheels, a city change
     * reloads the district wheel, and every change refreshes the summary.
     */
    private void setupListeners() {
        provinceAdapter = new ArrayWheelAdapter(provinceList);
        firstWheel.setAdapter(provinceAdapter);

        cityAdapter = new ArrayWheelAdapter(provinceList);
        secondWheel.setAdapter(cityAdapter);

        districtAdapter = new ArrayWheelAdapter(provinceList);
        thirdWheel.setAdapter(districtAdapter);

        firstWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The size checks skip the cascade while the data has not loaded. The city wheel
                // resets to position 0 and the district wheel shows the districts of that first
                // city. For example, choosing province 2 shows cityList.get(2) and
                // districtList.get(2).get(0).
                if (cityList.size() > 0) {
                    cityAdapter = new ArrayWheelAdapter(cityList.get(index));
                    secondWheel.setAdapter(cityAdapter);
                    secondWheel.setCurrentItem(0);
                }
                if (districtList.size() > 0) {
                    districtAdapter = new ArrayWheelAdapter(districtList.get(index).get(0));
                    thirdWheel.setAdapter(districtAdapter);
                    thirdWheel.setCurrentItem(0);
                }
                updateSelectedText();
            }
        });

        secondWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (districtList.size() > 0) {
                    // The province position is read from the first wheel because this listener
                    // only receives the city index. The index check stops a city position beyond
                    // the current province's city count from reading out of range.
                    ArrayList<ArrayList<AreaBean>> area = districtList.get(firstWheel.getCurrentItem());
                    if (index < area.size()) {
                        districtAdapter = new ArrayWheelAdapter(area.get(index));
                        thirdWheel.setAdapter(districtAdapter);
                        thirdWheel.setCurrentItem(0);
                        updateSelectedText();
                    }
                }
            }
        });

        thirdWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateSelectedText();
            }
        });
    }

    /**
     * The province adapter is rebuilt first so that setSelectedArea can position the first wheel
     * against real data. The city and district adapters are then built from the positions that
     * leaves, and the summary is refreshed.
     */
    private void restoreSelection() {
        provinceAdapter = new ArrayWheelAdapter(provinceList);
        firstWheel.setAdapter(provinceAdapter);
        setSelectedArea(provinceName,cityName,districtName);
        if (cityList.size() > 0) {
            cityAdapter = new ArrayWheelAdapter(cityList.get(firstWheel.getCurrentItem()));
            secondWheel.setAdapter(cityAdapter);
        }
        if (districtList.size() > 0) {
            districtAdapter = new ArrayWheelAdapter(districtList.get(firstWheel.getCurrentItem()).get(secondWheel.getCurrentItem()));
            thirdWheel.setAdapter(districtAdapter);
        }

        updateSelectedText();
    }

    /**
     * The method reads the item at each wheel's current position, so all three adapters must hold
     * AreaBean items and have an entry there. The summary joins the three names with single
     * spaces, for example "A B C", and the tag stores the district code that the save button
     * reads.
     */
    private void updateSelectedText() {
        AreaBean province = (AreaBean) firstWheel.getAdapter().getItem(firstWheel.getCurrentItem());
        AreaBean city = (AreaBean) secondWheel.getAdapter().getItem(secondWheel.getCurrentItem());
        AreaBean district = (AreaBean) thirdWheel.getAdapter().getItem(thirdWheel.getCurrentItem());

        String result = province.getName() + " " + city.getName() + " " + district.getName();
        selectedAreaView.setText(result);
        selectedAreaView.setTag(district.getCode());
    }

    /**
     * 设置默认选择
     * @param province
     * @param city
     * @param district
     */
    public void setSelectedArea(String province, String city, String district) {
        // The names are kept even when the wheels do not exist yet, so a call made before onCreate
        // or before the data loads is applied later by restoreSelection.
        this.provinceName = province;
        this.cityName = city;
        this.districtName = district;
        // Positioning is skipped until onCreate has bound all three wheels.
        if (firstWheel != null && secondWheel != null && thirdWheel != null) {
            // 默认选中的位置
            int provinceIndex = 10;
            int selectProvince = provinceIndex;
            int cityIndex = 1;
            int selectedCity = cityIndex;
            int districtIndex = 4;
            int selectDistrict = districtIndex;

            // When no names are given, the wheels jump to the fixed fallback positions above and
            // no name search runs.
            if (TextUtils.isEmpty(province) && TextUtils.isEmpty(cityName) && TextUtils.isEmpty(districtName)) {
                firstWheel.setCurrentItem(selectProvince);
                secondWheel.setCurrentItem(selectedCity);
                thirdWheel.setCurrentItem(selectDistrict);
                return;
            }
            // Each search stops at the first exact name match. A name with no match leaves its
            // wheel untouched and its index at the fallback value, and that index then decides
            // which city and district lists the later searches scan.
            if(null != provinceList && provinceList.size()>0){
                for (int i = 0; i < provinceList.size(); i++) {
                    AreaBean areaBean = provinceList.get(i);
                    if (areaBean.getName().equals(province)) {
                        provinceIndex = i;
                        selectProvince = provinceIndex;
                        firstWheel.setCurrentItem(selectProvince);
                        break;
                    }
                }
            }

            if(null != cityList && cityList.size()>0){
                // Cities are searched only within the province found above; for example, a
                // province match at index 3 scans cityList.get(3).
                for (int i = 0; i < cityList.get(provinceIndex).size(); i++) {
                    AreaBean areaBean = cityList.get(provinceIndex).get(i);
                    if (areaBean.getName().equals(city)) {
                        cityIndex = i;
                        selectedCity = cityIndex;
                        secondWheel.setCurrentItem(selectedCity);
                        break;
                    }
                }
            }
            if(null != districtList && districtList.size()>0){
                // Districts are searched within districtList.get(provinceIndex).get(cityIndex),
                // which is the list for the matched city.
                for (int i = 0; i < districtList.get(provinceIndex).get(cityIndex).size(); i++) {
                    AreaBean areaBean = districtList.get(provinceIndex).get(cityIndex).get(i);
                    if (areaBean.getName().equals(district)) {
                        districtIndex = i;
                        selectDistrict = districtIndex;
                        thirdWheel.setCurrentItem(selectDistrict);
                        break;
                    }
                }
            }


        }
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
     * This replaces any previous listener. With null, the save button does nothing.
     */
    public void setDialogClickListener(@Nullable OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the confirmed selection when the save button is pressed and a district code is
     * present.
     */
    public interface OnAreaSelectedListener {

        /**
         * The first argument gets the joined summary text such as "A B C" and the second gets the
         * district code.
         */
        void onAreaSelected(String area, String districtCode);
    }
}
