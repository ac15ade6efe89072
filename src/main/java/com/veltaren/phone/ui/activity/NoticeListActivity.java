/*
 * Shows a paged list of notices with pull-to-refresh and load-more, and opens transfer details
 * when a transfer notice is tapped. Every request goes through initData, which fetches the page at
 * pageIndex. The shared mode field tells the callback whether to fill the list, clear and refill
 * it, or append to it, and which loading indicator to stop. Tapping an item with sub-category 3101
 * loads that transfer record, then shows either the transfer dialog or a tip that names the
 * transfer's final state.
 */
package com.veltaren.phone.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ApplyTransferBean;
import com.veltaren.api.entity.MessageBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import app.ui.adapter.NoticeAdapter;
import com.veltaren.phone.ui.dialog.TipDialog;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import okhttp3.Call;

/**
 * 通知
 */
public final class NoticeListActivity extends AppActivity implements OnRefreshLoadMoreListener, StatusAction {
    private StatusLayout statusLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    /**
     * The tip dialog and its builder are created together on first use and reused for every later
     * tip.
     */
    private BaseDialog dialog;
    private TipDialog.Builder dialogBuilder;
    /**
     * One-based page number; onLoadMore recomputes it from the number of items already shown.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with each request; the load-end check in initData compares against the
     * literal 10, which equals this value.
     */
    private int pageSize = 10;
    // 1 初次加载，2 下拉刷新，3 上拉加载更多
    private int mode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.status_layout);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        adapter = new NoticeAdapter(this);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                MessageBean.ListDTO item = adapter.getItem(position);
                // Only sub-category 3101 reacts to a tap; its source field is passed on as the
                // transfer serial number, and other items do nothing.
                if (item.getSubCategory() == 3101) {
                    fetchTransferDetail(item.getSource());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        showLoading();
    }

    /**
     * Looks up a transfer by serial number and acts on its state. State 1 opens the application's
     * transfer dialog with the record's content, serial numbers and congratulation text. States 2,
     * 3 and 4 show the received, rejected or canceled tip. Any other state, or a null record,
     * shows nothing.
     */
    private void fetchTransferDetail(String transferSerialNo) {
        LLHttpManager.getTransferDetail(this, transferSerialNo, new HttpCallback<HttpData<ApplyTransferBean>>(null) {
            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<ApplyTransferBean> result) {
                ApplyTransferBean bean = result.getData();
                if (bean != null) {
                    switch (bean.getState()) {
                        case 1:
                            AppApplication.getInstance().showTransferDialog(NoticeListActivity.this,
                                    bean.getContent(), bean.getTransferSerialNo(), bean.getHouseSerialNo(), bean.getCongratulations());
                            break;
                        case 2:
                            showTipDialog(R.string.transfer_received);
                            break;
                        case 3:
                            showTipDialog(R.string.transfer_rejected);
                            break;
                        case 4:
                            showTipDialog(R.string.transfer_canceled);
                            break;
                    }
                }
            }

            // Replaces the default failure handling with a fixed toast; the wait dialog is still
            // closed in onEnd.
            @Override
            public void onFail(Exception e) {
                ToastUtils.show("获取过户信息失败");
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    /**
     * The first call builds the dialog with empty confirm and cancel handlers; later calls only
     * set the new message on the saved builder and show the same dialog again.
     */
    private void showTipDialog(int resId) {
        if (dialog == null) {
            dialogBuilder = new TipDialog.Builder(this)
                    .setConfirmText(getString(R.string.i_got_it))
                    .setListener(new TipDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {

                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    });
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setMessage(resId);
        dialog.show();
    }

    @Override
    public void initData() {
        // The request always uses the current pageIndex, so onRefresh and onLoadMore set mode and pageIndex before
        // calling this.
        LLHttpManager.getMessages(this, pageIndex, pageSize, 3, new HttpCallback<HttpData<MessageBean>>(this) {
            @Override
            public void onSucceed(HttpData<MessageBean> result) {
                super.onSucceed(result);
                if (result != null && result.getData() != null) {
                    // Mode 1 fills the list for the first time, mode 2 clears it first so fresh
                    // data replaces the old pages, and mode 3 appends the next page. A null result
                    // or null data leaves the adapter unchanged.
                    switch (mode) {
                        case 1:
                            adapter.setData(result.getData().getList());
                            break;
                        case 2:
                            adapter.clear();
                            adapter.setData(result.getData().getList());
                            break;
                        case 3:
                            result.getData().getList();
                            adapter.addItems(result.getData().getList());
                            // A page that is null or shorter than 10 items marks the list as
                            // ended: 7 items set load end, while a full 10 keep load-more
                            // available.
                            adapter.setLoadEnd(result.getData().getList() == null || result.getData().getList().size() < 10);
                            break;
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);

            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // Stops the indicator that matches the current mode. Mode 1 replaces the initial
                // loading view with the content, mode 2 ends the pull-down, and mode 3 ends
                // load-more and turns off further loading once the adapter reports its last page.
                switch (mode) {
                    case 1:
                        showContent();
                        break;
                    case 2:
                        refreshLayout.finishRefresh();
                        break;
                    case 3:
                        refreshLayout.finishLoadMore();
                        refreshLayout.setNoMoreData(adapter.isLastPage());
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Starts again from page 1; mode 2 makes the callback clear the old items before adding
        // the fresh page.
        this.mode = 2;
        this.pageIndex = 1;
        initData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        this.mode = 3;
        // The next page is one past the pages already covered: 10 items give ceil(1.0)+1 = 2, 15
        // items give ceil(1.5)+1 = 3, and an empty list gives page 1.
        this.pageIndex = (int) Math.ceil(adapter.getData().size() / (float) pageSize) + 1;
        initData();
    }

    /**
     * Supplies the layout that the StatusAction default methods draw the loading, empty and error
     * states into.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    /**
     * This override and the ones after it only forward to the StatusAction defaults.
     */
    @Override
    public void showToast(int resId) {
        StatusAction.super.showToast(resId);
    }

    @Override
    public void showStatusView(int iconRes, int labelRes, int buttonRes, StatusLayout.ButtonClickListener listener) {
        StatusAction.super.showStatusView(iconRes, labelRes, buttonRes, listener);
    }

    @Override
    public void showEmptyView(int labelRes, int messageRes, int buttonRes, StatusLayout.ButtonClickListener listener) {
        StatusAction.super.showEmptyView(labelRes, messageRes, buttonRes, listener);
    }

    @Override
    public void showCustomEmptyView(Drawable icon, CharSequence label, CharSequence message, StatusLayout.ButtonClickListener listener) {
        StatusAction.super.showCustomEmptyView(icon, label, message, listener);
    }

    @Override
    public void showRetryView(int buttonRes, StatusLayout.ButtonClickListener listener) {
        StatusAction.super.showRetryView(buttonRes, listener);
    }

    @Override
    public void showErrorView(int iconRes, int buttonRes, StatusLayout.ButtonClickListener listener) {
        StatusAction.super.showErrorView(iconRes, buttonRes, listener);
    }

    @Override
    public void showLoading() {
        StatusAction.super.showLoading();
    }

    @Override
    public void showContent() {
        StatusAction.super.showContent();
    }
}
