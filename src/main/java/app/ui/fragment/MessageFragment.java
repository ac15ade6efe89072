/*
 * Shows a paged list of messages for the type passed to newInstance, with pull-to-refresh and
 * load-more. The three load paths share initData and one callback. loadType records which path
 * started the request, so onSucceed knows whether to replace or append the page and onEnd knows
 * which indicator to finish. The first load starts from the loading view set in initView and ends
 * in either the empty view or the content.
 */
package app.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseFragment;
import com.veltaren.phone.action.StatusAction;
import app.ui.adapter.MessageAdapter;
import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.MessageBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import okhttp3.Call;

public final class MessageFragment extends BaseFragment<AppActivity> implements OnRefreshLoadMoreListener, StatusAction {

    private StatusLayout statusLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private int pageNo = 1;
    private int pageSize = 10; // 默认每页显示10条数据
    private int loadType = 1; // 1表示页面首次加载,2表示刷新,3表示加载
    /**
     * Message type read from the "type" argument and sent with every page request.
     */
    private int messageType;

    /**
     * The type travels in the arguments bundle under "type", so it survives fragment recreation;
     * initView reads it back with getInt.
     */
    public static MessageFragment newInstance(int type) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView() {
        messageType = getInt("type");
        statusLayout = findViewById(R.id.status_layout);
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageAdapter(getAttachActivity());
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The loading view stays until onEnd of the first load replaces it with the empty view or
        // the content.
        showLoading();
    }

    @Override
    public void initData() {
        // Requests page pageNo of messageType; the caller sets loadType and pageNo before each
        // call, and the callback applies the page according to them.
        LLHttpManager.getMessages(this, pageNo, pageSize, messageType, new HttpCallback<HttpData<MessageBean>>(null) {
            @Override
            public void onSucceed(HttpData<MessageBean> result) {
                super.onSucceed(result);
                // A response without data changes nothing in the list.
                if (result == null || result.getData() == null)
                    return;
                switch (loadType) {
                    case 1: // 页面首次加载
                        adapter.setItems(result.getData().getList());
                        break;
                    case 2: // 刷新
                        // Refresh clears and then replaces the items, dropping pages that
                        // load-more had appended.
                        adapter.clear();
                        adapter.setItems(result.getData().getList());
                        break;
                    case 3:
                        adapter.addItems(result.getData().getList());
                        // A page with fewer than 10 items, or none, is the last page. The
                        // check uses the literal 10, not pageSize.
                        adapter.setLoadEnd(!(result.getData().getList() != null && result.getData().getList().size() >= 10));
                        break;
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);

            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
                // The first load chooses between the empty view and the content from what the
                // adapter now holds; the empty view gets no button listener.
                switch (loadType) {
                    case 1:
                        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                            showEmptyView(R.attr.img_emptystate_nolog, R.string.no_message, R.string.add, null);
                        }
                        else {
                            showContent();
                        }
                        break;
                    case 2:
                        refreshLayout.finishRefresh();
                        break;
                    case 3:
                        refreshLayout.finishLoadMore();
                        // Stops the layout from offering load-more once the adapter reports its
                        // last page.
                        refreshLayout.setNoMoreData(adapter.isLastPage());
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh restarts from page 1; loadType stays 2 until another refresh or load-more
        // changes it.
        loadType = 2;
        pageNo = 1;
        initData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadType = 3;
        // The next page is derived from the items already shown. For example, 20 items with
        // pageSize 10 give ceil(2.0) + 1 = 3, and 0 items give page 1.
        pageNo = (int)Math.ceil(((float) adapter.getItems().size()) / pageSize) + 1;
        initData();
    }

   /**
    * Supplies the layout that the StatusAction defaults use; each show method below delegates to
    * those defaults.
    */
   @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void showToast(int resId) {
        StatusAction.super.showToast(resId);
    }

    @Override
    public void showLoading() {
        StatusAction.super.showLoading();
    }

    @Override
    public void showStatusView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showStatusView(icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showCustomEmptyView(@Nullable Drawable icon, @Nullable CharSequence text, @Nullable CharSequence buttonText, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showCustomEmptyView(icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showEmptyView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showEmptyView(icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showRetryView(int text, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showRetryView(text, buttonClickListener);
    }

    @Override
    public void showErrorView(int icon, int text, @Nullable StatusLayout.ButtonClickListener buttonClickListener) {
        StatusAction.super.showErrorView(icon, text, buttonClickListener);
    }

    @Override
    public void showContent() {
        StatusAction.super.showContent();
    }
}
