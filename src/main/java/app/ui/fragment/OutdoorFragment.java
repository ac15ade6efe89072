/*
 * Shows the outdoor tab, a set of six buttons, each opening a screen about outdoor conditions; the
 * fragment is its own click listener and dispatches on the view id.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.AirQualityActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.HumidityActivity;
import com.veltaren.phone.ui.activity.SunriseSunsetActivity;
import com.veltaren.phone.ui.activity.TemperatureActivity;
import com.veltaren.phone.ui.activity.WeatherActivity;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import com.veltaren.phone.aop.SingleClick;
import com.hjq.base.BaseFragment;

/**
 * 室外
 */
public final class OutdoorFragment extends BaseFragment<HomeActivity> {

    public static OutdoorFragment newInstance() {
        return new OutdoorFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ourdoor_fragment;
    }

    @Override
    public void initView() {
        // Registers this fragment as the click listener for all six buttons; onClick must have a
        // case for each id listed here.
        setOnClickListener(
                R.id.btn_temperature,
                R.id.btn_humidity,
                R.id.btn_weather,
                R.id.btn_pm25,
                R.id.btn_sunrise_sunset,
                R.id.btn_location);
    }

    /**
     * The tab shows only buttons, so there is no data to load.
     */
    @Override
    public void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Five cases build an explicit intent for their target activity; the location case opens
        // its screen through a static starter instead.
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_temperature:
                // 室外温度
                intent = new Intent(getContext(), TemperatureActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_humidity:
                // 室外湿度
                intent = new Intent(getContext(), HumidityActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_weather:
                // 天气预报
                intent = new Intent(getContext(), WeatherActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_pm25:
                // 空气质量
                intent = new Intent(getContext(), AirQualityActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_sunrise_sunset:
                // 日出日落
                intent = new Intent(getContext(), SunriseSunsetActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_location:
                // 地理位置
                LocationActivity.start(getAttachActivity(), null, 2);
                break;
        }


    }
}
