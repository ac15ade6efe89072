/*
 * Shows the current house's time records in a pull-to-refresh RecyclerView, passing them to the
 * adapter as separate before and after lists through updateTimes and addPastTimes. Loading starts
 * only in onResume while the fragment is visible, through resetAndLoad. A pull works out the next
 * page from how many past records the adapter holds rather than counting pulls. The page-1
 * "before" records held back in times are released on the page-2 pull, even when that pull returns
 * nothing. A failed or empty pull leaves the list in place, and only a first-page load can switch
 * to the empty or retry view.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.BeforeAfterTimesBean;
import com.veltaren.api.entity.TimesBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.base.AppFragment;
import app.timeline.DateHeaderDecoration;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import app.ui.adapter.TimesAdapter2;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.http.listener.HttpCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class TimesListFragment extends AppFragment<AppActivity> implements  StatusAction,
        OnRefreshListener {

    private StatusLayout statusLayout;
    /**
     * resetAndLoad restores pageNumber to this value for every first-page load.
     */
    private int defaultPage = 1; // 默认从1开始
    private int pageNumber = defaultPage;
    /**
     * Sent to the server, and used by onRefresh to turn the adapter's past count into a page
     * number.
     */
    private int pageSize = 10;
    /**
     * 1 replaces the list with a first page, and 2 prepends older records. Both callbacks read it
     * again when the response arrives.
     */
    private int loadType = 1;

    private SmartRefreshLayout refreshLayout;
    private TimesAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * All page-1 before records except the last two, kept off screen until the page-2 pull. It is
     * null once released.
     */
    private List<TimesBean> times;
    private View emptyTaskLayout;
    private TextView emptyHintView;
    private LinearLayoutManager layoutManager;
    private View addButton;

    public static TimesListFragment newInstance() {
        TimesListFragment fragment = new TimesListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_time;
    }


    @Override
    public void initView() {
        statusLayout = findViewById(R.id.status_layout); // 这里的作用是当列表为空的时候，使用这个来显示的
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);

        emptyTaskLayout = findViewById(R.id.empty_task_layout);
        emptyHintView = findViewById(R.id.tv_empty_hint);
        addButton = findViewById(R.id.btn_add);

        statusLayout.setBackgroundResource(R.drawable.top_round_16dp_secondary_color3);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The cast requires a SmartFragment parent; any other parent throws ClassCastException.
        // The adapter receives that parent's ViewPager.
        adapter = new TimesAdapter2(getAttachActivity(), ((SmartFragment) getParentFragment()).getViewPager());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DateHeaderDecoration());
        // Passing false here comes before registering this fragment as the listener. The
        // listener's onRefresh handles loading older records.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this);
        emptyHintView.setText(R.string.no_smart_task);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddConditionActivity.class);
                intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                startActivity(intent);
            }
        });

        // The loading state lasts until loadTimes reaches showContent, showEmptyView or
        // showRetryView.
        showLoading();
    }

    /**
     * Nothing happens here because loading is driven from onResume through resetAndLoad.
     */
    @Override
    public void initData() {

    }

    /**
     * Both fields are set before loadTimes because the callbacks read them only when the response
     * arrives.
     */
    private void resetAndLoad() {
        loadType = 1;
        pageNumber = defaultPage; // 重新更新页码为第一页
        loadTimes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 只有在这个fragment显示的时候才自动刷新
        if (!isHidden()) {
            // Every visible resume throws away the paging state and reloads page 1.
            resetAndLoad();
        }
    }

    /**
     * 加载数据
     */
    private void loadTimes() {
        // A current house is required; a null from getCurrentHouse() throws NullPointerException
        // here.
        String houseSerialNo = AppApplication.getInstance().getCurrentHouse().getHouseSerialNo();
        LLHttpManager.getTimes(this, pageNumber, pageSize, loadType, houseSerialNo, new HttpCallback<HttpData<BeforeAfterTimesBean>>(null) {
            @Override
            public void onSucceed(HttpData<BeforeAfterTimesBean> result) {
                // Content means at least one non-empty list. A null result, null data, or both
                // lists null or empty go to the else branch.
                if (result != null && result.getData() != null
                        && ((result.getData().getBeforeTimeRecords() != null && result.getData().getBeforeTimeRecords().size() > 0)
                        || (result.getData().getAfterTimeRecords() != null && result.getData().getAfterTimeRecords().size() > 0))) {

                    List<TimesBean> beforeTimes = result.getData().getBeforeTimeRecords();

                    switch (loadType) {
                        case 1:
                            List<TimesBean> beforeData = new ArrayList<>();
                            if (beforeTimes != null) {
                                List<TimesBean> firstPageLastTwoTimes = new ArrayList<>();
                                // With before records b0..b9, beforeData becomes [b8, b9], and the
                                // response list is trimmed in place to b0..b7 and stored in times.
                                // With zero or one record, the list is passed on unchanged.
                                if (beforeTimes.size() > 1) {
                                    firstPageLastTwoTimes.add(beforeTimes.get(beforeTimes.size() - 2));
                                    firstPageLastTwoTimes.add(beforeTimes.get(beforeTimes.size() - 1));

                                    beforeTimes.remove(beforeTimes.size() - 1);
                                    beforeTimes.remove(beforeTimes.size() - 1);
                                    TimesListFragment.this.times = beforeTimes;

                                    beforeData = firstPageLastTwoTimes;
                                } else {
                                    beforeData = beforeTimes;
                                }
                            }

                            // Like beforeData, this defaults to an empty list, so updateTimes
                            // never receives null.
                            List<TimesBean> afterData = new ArrayList<>();
                            if (result.getData().getAfterTimeRecords() != null) {
                                afterData = result.getData().getAfterTimeRecords();
                            }
                            adapter.updateTimes(beforeData, afterData);
                            showContent();
                            break;
                        case 2:
                            int addSize = 0;
                            // On the first pull, the held-back records go to addPastTimes before
                            // this page's records. addSize counts both and is used as the scroll
                            // target below.
                            if (pageNumber == 2 && TimesListFragment.this.times != null && TimesListFragment.this.times.size() > 0) { // 刚开始把最近的两笔plus单独加的那两笔数据，要一起存进去
                                addSize = TimesListFragment.this.times.size();
                                adapter.addPastTimes(TimesListFragment.this.times);
                                TimesListFragment.this.times.clear();
                                TimesListFragment.this.times = null;
                            }
                            if (beforeTimes != null) {
                                addSize = addSize + beforeTimes.size();
                                adapter.addPastTimes(beforeTimes);
                            }
                            adapter.notifyDataSetChanged();
                            // With 8 held back and 10 new, addSize is 18 and the list scrolls to
                            // position 18.
                            layoutManager.scrollToPositionWithOffset(addSize, 0);
                            break;
                        default:
                            break;
                    }
                } else {
                    // 这里涉及到了往前后后上拉下拉加载更多的情况，当上拉下拉没有数据的时候，是要保留以前的数据，不能显示空白页
                    if (loadType == 1) {
                        showEmptyView(R.attr.img_emptystate_notime, R.string.no_smart_task,
                                R.string.add, new StatusLayout.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(StatusLayout layout) {
                                        Intent intent = new Intent(getContext(), AddConditionActivity.class);
                                        intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                                        startActivity(intent);
                                    }
                                });
                    } else if (pageNumber == 2 && TimesListFragment.this.times != null && TimesListFragment.this.times.size() > 0) {
                        int addSize = TimesListFragment.this.times.size();
                        adapter.addPastTimes(TimesListFragment.this.times);
                        TimesListFragment.this.times = null;
                        adapter.notifyDataSetChanged();
                        layoutManager.scrollToPositionWithOffset(addSize, 0);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // A failed pull keeps the current list; only a failed first-page load switches to
                // the retry view.
                if (loadType == 1) {
                    showRetryView(R.attr.img_emptystate_notime, new StatusLayout.ButtonClickListener() {
                        @Override
                        public void onButtonClick(StatusLayout layout) {

                        }
                    });
                }
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // Only a pull starts the refresh animation, so only loadType 2 calls
                // finishRefresh, after either success or failure.
                if (loadType == 2) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadType = 2;
        // The page comes from the records already loaded, and float division with ceil counts a
        // partial page as a full one. With 2 past records and pageSize 10, ceil(0.2) is 1, giving
        // page 2; with 20 it gives page 3; with 0 it gives page 1. Integer division would give 0
        // for 2 records.
        pageNumber = (int)Math.ceil(adapter.getPastTimes().size() / (float)pageSize) + 1;
        loadTimes();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }
}
