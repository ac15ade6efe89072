/*
 * Lists the daily electricity use and cost for a date range and area selection passed in by
 * start(). onCreate copies the extras into fields before the base class builds the screen.
 * initView then shows the area title and the range as MM/dd~MM/dd, and initData requests the daily
 * rows and hands the list to DayAdapter.
 */
package com.veltaren.phone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.ElecBayBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

//能耗详情
public class EnergyStatisticsDetailActivity extends AppActivity {
    private String startDate;
    private String endDate;
    private boolean isAllHouse;
    private ArrayList<String> roomSerialNos;
    private String titleText;

    private TextView areaView;
    private TextView timeView;

    private RecyclerView listView;

    public DayAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_energy_statistics_detail;
    }


    /**
     * The extra keys written here must match the ones read in onCreate; the room list may be null
     * when the whole house is selected.
     */
    public static void start(Context context,
                             boolean isAllHouse,
                             ArrayList<String> mRoomSerialNos,
                             String titleStr,
                             String startDate,
                             String endDate) {

        Intent intent = new Intent(context, EnergyStatisticsDetailActivity.class);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.putStringArrayListExtra("mRoomSerialNos", mRoomSerialNos);
        intent.putExtra("isAllHouse", isAllHouse);
        intent.putExtra("titleStr", titleStr);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate because the base class runs initView and initData from
        // there and both use these fields.
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        // A missing flag defaults to true, so the request then covers the whole house.
        isAllHouse = getIntent().getBooleanExtra("isAllHouse", true);
        roomSerialNos = getIntent().getStringArrayListExtra("mRoomSerialNos");
        titleText = getIntent().getStringExtra("titleStr");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        areaView = findViewById(R.id.area);
        timeView = findViewById(R.id.time);
        listView = findViewById(R.id.list);

        listView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DayAdapter();
        listView.setAdapter(adapter);

        areaView.setText(titleText);
        timeView.setText(formatDateRange());
    }

    /**
     * Both dates are expected as yyyy-MM-dd and are shown as MM/dd joined by "~". If either fails
     * to parse, the range shows as an empty string.
     */
    private String formatDateRange() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd");

        try {
            Date startDt = inputFormat.parse(startDate);
            String start = outputFormat.format(Objects.requireNonNull(startDt));

            Date endDt = inputFormat.parse(endDate);
            String end = outputFormat.format(Objects.requireNonNull(endDt));

            return start + "~" + end;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void initData() {

        // The request uses the fields copied from the extras, so a whole-house request may carry a
        // null room list.
        LLHttpManager.getElecStatisticsDetail(getAppActivity(), isAllHouse, AppApplication.getInstance()
                .getCurrentHouseSerialNo(), roomSerialNos, startDate, endDate, new HttpCallback<HttpData<List<ElecBayBean>>>(getAppActivity()) {
            @Override
            public void onSucceed(HttpData<List<ElecBayBean>> result) {
                super.onSucceed(result);

                adapter.setList(result.getData());
            }
        });
    }

    public class DayAdapter extends BaseQuickAdapter<ElecBayBean, BaseViewHolder> {
        public DayAdapter() {
            super(R.layout.elec_day_item_ly);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ElecBayBean item) {
            // The background view is shown on rows 0, 2, 4 and so on, which gives alternating row
            // shading.
            holder.setVisible(R.id.bg, holder.getAbsoluteAdapterPosition() % 2 == 0);

            holder.setText(R.id.date, item.date);

            // Energy is shown with one decimal and cost with two, both in the default locale.
            holder.setText(R.id.elec, String.format("%.1f", item.elec));

            holder.setText(R.id.bill, String.format("%.2f", item.bill));
        }
    }
}
