/*
 * Inflates three energy items (today, last seven days, last thirty days) into the given container
 * and fills them from one electricity statistics request for the current house. The constructor
 * builds the holders, makes the whole container open EnergyStatisticsActivity and loads once;
 * refresh can be called again later to reload.
 */
package com.veltaren.phone.widget.viewmodel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.ElecPeriodBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.EnergyStatisticsActivity;

/**
 * 能耗统计卡片：在给定的容器里显示全屋今天、本周、本月的用电量和电费，点击进入能耗统计页
 */
public class EnergyConsumptionPresenter {

    private final Fragment fragment;
    private final EnergyStatisticsActivity.EnergyItemHolder todayItem;
    private final EnergyStatisticsActivity.EnergyItemHolder weekItem;
    private final EnergyStatisticsActivity.EnergyItemHolder monthItem;

    public EnergyConsumptionPresenter(Fragment fragment, ViewGroup container) {
        this.fragment = fragment;
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.energy_consumption_layout, container, true);
        todayItem = new EnergyStatisticsActivity.EnergyItemHolder(view.findViewById(R.id.energy_item_1), fragment.getString(R.string.today_energy));
        weekItem = new EnergyStatisticsActivity.EnergyItemHolder(view.findViewById(R.id.energy_item_2), fragment.getString(R.string.week_energy));
        monthItem = new EnergyStatisticsActivity.EnergyItemHolder(view.findViewById(R.id.energy_item_3), fragment.getString(R.string.month_energy));
        // The listener is on the container, so a tap anywhere on the card opens the statistics
        // page.
        container.setOnClickListener(v -> fragment.startActivity(new Intent(v.getContext(), EnergyStatisticsActivity.class)));
        refresh();
    }

    /**
     * 重新加载当前房屋的能耗数据
     */
    public void refresh() {
        // The fragment is passed to the request, and the house serial is read on every call, so
        // refresh follows a change of current house.
        LLHttpManager.getElecStatistics(fragment, true, AppApplication.getInstance().getCurrentHouseSerialNo(), null,
                new HttpCallback<HttpData<ElecPeriodBean>>(null) {
                    @Override
                    public void onSucceed(HttpData<ElecPeriodBean> result) {
                        ElecPeriodBean elec = result.getData();
                        // A reply with no data leaves all three items showing their previous
                        // values.
                        if (elec == null) {
                            return;
                        }
                        // 没有数据的时段保持原样
                        if (elec.getToday() != null) {
                            todayItem.bind(elec.getToday());
                        }
                        if (elec.getLastSevenDays() != null) {
                            weekItem.bind(elec.getLastSevenDays());
                        }
                        if (elec.getLastThirtyDays() != null) {
                            monthItem.bind(elec.getLastThirtyDays());
                        }
                    }
                });
    }
}
