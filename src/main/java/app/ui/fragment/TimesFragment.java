/*
 * Shows the current house's time records in a RecyclerView inside a pull-to-refresh layout, where
 * pulling down fetches older records instead of reloading. Each resume while visible resets to
 * page 1 and calls loadTimes with loadType 1, and each pull sets loadType 2, advances pageNumber
 * and calls loadTimes again. The first page shows only the last two "before" records plus all
 * "after" records, and parks the other "before" records in times until the first pull. The
 * callbacks read loadType and pageNumber when the response arrives, not when it was requested, so
 * these fields decide how each result is merged.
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
import app.ui.adapter.TimesAdapter;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.http.listener.HttpCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class TimesFragment extends AppFragment<AppActivity> implements  StatusAction,
        OnRefreshListener {

    private StatusLayout statusLayout;
    /**
     * initData and onResume restore pageNumber to this value, and onRefresh counts up from it.
     */
    private int defaultPage = 1; // 默认从1开始
    private int pageNumber = defaultPage;
    /**
     * Records requested per page, passed to LLHttpManager.getTimes.
     */
    private int pageSize = 10;
    /**
     * 1 is a fresh first-page load that replaces the list, and 2 is a pull that prepends older
     * records. It is sent with the request and read again in onSucceed and onEnd.
     */
    private int loadType = 1;

    private SmartRefreshLayout refreshLayout;
    private TimesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The page-1 "before" records held back from display, which is all but the last two. They are
     * prepended on the page-2 pull and then set to null.
     */
    private List<TimesBean> times;
    private View emptyTaskLayout;
    private TextView emptyHintView;
    private LinearLayoutManager layoutManager;
    private View addButton;

    public static TimesFragment newInstance() {
        TimesFragment fragment = new TimesFragment();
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
        // The cast requires this fragment to be the child of a SmartFragment; any other parent
        // throws ClassCastException. The adapter gets that parent's ViewPager.
        adapter = new TimesAdapter(getAttachActivity(), ((SmartFragment) getParentFragment()).getViewPager());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DateHeaderDecoration());
        // Pull-up load-more stays off, so the pull-down gesture is the only way to page, and it
        // loads older records.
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

        // The loading state stays until loadTimes reaches showContent, showEmptyView or
        // showRetryView.
        showLoading();
    }

    @Override
    public void initData() {
        // Both fields are set before loadTimes because the callback reads them when the response
        // comes back.
        loadType = 1;
        pageNumber = defaultPage; // 重新更新页码为第一页
        loadTimes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 只有在这个fragment显示的时候才自动刷新
        if (!isHidden()) {
            // Each return to the visible fragment discards the paging state and reloads page 1.
            initData();
        }
    }

    /**
     * 加载数据
     */
    private void loadTimes() {
        // A current house is required here; if getCurrentHouse() returns null, this throws
        // NullPointerException.
        String houseSerialNo = AppApplication.getInstance().getCurrentHouse().getHouseSerialNo();
        LLHttpManager.getTimes(this, pageNumber, pageSize, loadType, houseSerialNo, new HttpCallback<HttpData<BeforeAfterTimesBean>>(null) {
            @Override
            public void onSucceed(HttpData<BeforeAfterTimesBean> result) {
                // The response counts as content when at least one of the two lists is non-empty.
                // A null result, null data, or both lists null or empty goes to the else branch.
                if (result != null && result.getData() != null
                        && ((result.getData().getBeforeTimeRecords() != null && result.getData().getBeforeTimeRecords().size() > 0)
                        || (result.getData().getAfterTimeRecords() != null && result.getData().getAfterTimeRecords().size() > 0))) {

                    List<TimesBean> beforeTimes = result.getData().getBeforeTimeRecords();

                    switch (loadType) {
                        case 1:
                            // This local list shadows the field times, so the field is reached as
                            // TimesFragment.this.times.
                            List<TimesBean> times = new ArrayList<>();
                            if (beforeTimes != null) {
                                List<TimesBean> firstPageLastTwoTimes = new ArrayList<>();
                                // With before records b0..b9, b8 and b9 are shown, and the
                                // response list itself is trimmed in place to b0..b7 and stored in
                                // the field. With zero or one record it is shown as is and nothing
                                // is held back.
                                if (beforeTimes.size() > 1) {
                                    firstPageLastTwoTimes.add(beforeTimes.get(beforeTimes.size() - 2));
                                    firstPageLastTwoTimes.add(beforeTimes.get(beforeTimes.size() - 1));

                                    // remove(int) drops by index; the two copies above were taken
                                    // before trimming.
                                    beforeTimes.remove(beforeTimes.size() - 1);
                                    beforeTimes.remove(beforeTimes.size() - 1);
                                    TimesFragment.this.times = beforeTimes;

                                    times.addAll(firstPageLastTwoTimes);
                                } else {
                                    times.addAll(beforeTimes);
                                }
                            }
                            if (result.getData().getAfterTimeRecords() != null) {
                                times.addAll(result.getData().getAfterTimeRecords());
                            }
                            // Replaces the adapter contents with the last two before records
                            // first, then all after records.
                            adapter.setTimes(times);
                            showContent();
                            break;
                        case 2:
                            int addSize = 0;
                            // Only the first pull (page 2) releases the held-back page-1 records.
                            // Inserting at index 0 puts them above everything already shown.
                            if (pageNumber == 2 && TimesFragment.this.times != null && TimesFragment.this.times.size() > 0) { // 刚开始把最近的两笔plus单独加的那两笔数据，要一起存进去
                                addSize = TimesFragment.this.times.size();
                                adapter.getAllTimes().addAll(0, TimesFragment.this.times);
                                TimesFragment.this.times.clear();
                                TimesFragment.this.times = null;
                            }
                            if (beforeTimes != null) {
                                addSize = addSize + beforeTimes.size();
                                // This is inserted at 0 after the held-back records, so this page
                                // lands above them. With 8 held back and 10 new, addSize is 18.
                                adapter.getAllTimes().addAll(0, beforeTimes);
                            }
                            adapter.notifyDataSetChanged();
                            // Scrolls to the first row that was shown before the pull, which now
                            // sits at addSize, so the view does not jump to the new top.
                            layoutManager.scrollToPositionWithOffset(addSize, 0);
                            break;
                        default:
                            break;
                    }
                } else {
                    // 这里涉及到了往前后后上拉下拉加载更多的情况，当上拉下拉没有数据的时候，是要保留以前的数据，不能显示空白页
                    if (loadType == 1) {
                        // The Add button opens AddConditionActivity with TYPE_WITH_SCENE, the same
                        // as the layout's add button.
                        showEmptyView(R.attr.img_emptystate_notime, R.string.no_smart_task,
                                R.string.add, new StatusLayout.ButtonClickListener() {
                                    @Override
                                    public void onButtonClick(StatusLayout layout) {
                                        Intent intent = new Intent(getContext(), AddConditionActivity.class);
                                        intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                                        startActivity(intent);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // The retry view is shown whichever loadType failed.
                showRetryView(R.attr.img_emptystate_notime, new StatusLayout.ButtonClickListener() {
                    @Override
                    public void onButtonClick(StatusLayout layout) {

                    }
                });
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // Only a pull starts the refresh animation, so only loadType 2 needs
                // finishRefresh. onEnd follows both onSucceed and onFail.
                if (loadType == 2) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadType = 2;
        // Each pull requests the next page. The count goes back to the first page only through
        // initData.
        pageNumber = pageNumber + 1;
        loadTimes();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }
}
