/*
 * Lists recommended scenes in a vertical RecyclerView; tapping a row opens
 * RecommendSceneDeviceActionActivity with that scene attached as a Parcelable. initView builds the
 * list and adapter, and initData then fills the adapter from SceneRecommendLoader, so the adapter
 * must exist before initData runs. The StatusAction methods all delegate to StatusActionHelper
 * with this fragment, which finds the status layout through getStatusLayout.
 */
package app.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.bean.RecommendSceneBean;
import com.veltaren.phone.ui.activity.RecommendSceneDeviceActionActivity;
import com.veltaren.phone.widget.StatusLayout;

import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.action.StatusActionHelper;
import com.veltaren.phone.base.AppFragment;

import app.scene.support.SceneRecommendLoader;
import app.ui.adapter.RecommendSceneAdapter;

import java.util.List;

/**
 * 推荐场景
 */
public class RecommendSceneFragment extends AppFragment<AppActivity> implements StatusAction {

    private StatusLayout statusLayout;
    private RecyclerView recyclerView;

    private RecommendSceneAdapter adapter;

    /**
     * Static accessor so the anonymous item click listener can read the adapter's data.
     */
    public static RecommendSceneAdapter getAdapter(RecommendSceneFragment fragment) {
        return fragment.adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend_scene;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.status_layout);
        // The rounded top background is set on the status layout from code.
        statusLayout.setBackgroundResource(R.drawable.top_round_16dp_secondary_color3);

        recyclerView = findViewById(R.id.recycler_view);

        initRecyclerView();
    }

    // 初始化RecyclerView
    private void initRecyclerView() {
        // The adapter is created here because initData calls setData on it; a null adapter at that
        // point would fail.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecommendSceneAdapter(getContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                Intent intent = new Intent(getContext(), RecommendSceneDeviceActionActivity.class);
                // The item at the tapped position is cast to Parcelable and stored under the key
                // data; the cast throws ClassCastException if the bean type does not implement
                // Parcelable.
                intent.putExtra("data", (Parcelable) getAdapter(RecommendSceneFragment.this).getData().get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // 加载推荐场景数据
        List<RecommendSceneBean> recommendSceneBeanList = SceneRecommendLoader.loadRecommendScenes(getContext());
        // Loaded synchronously on the calling thread; an empty list leaves the list blank, because
        // no empty or error status view is shown here.
        adapter.setData(recommendSceneBeanList);
    }

    @Override
    public StatusLayout getStatusLayout() {
        // Returns null until initView has run, so StatusActionHelper calls made before that have
        // no layout to work on.
        return statusLayout;
    }

    @Override
    public void showToast(int iconId) {
        // This and the methods below pass this fragment to StatusActionHelper, which presumably
        // reaches the status layout through getStatusLayout.
        StatusActionHelper.showToast(this, iconId);
    }

    @Override
    public void showContent() {
        StatusActionHelper.showContent(this);
    }

    @Override
    public void showStatusView(int iconId, int textId, int buttonId, StatusLayout.ButtonClickListener listener) {
        StatusActionHelper.showStatusView(this, iconId, textId, buttonId,listener);
    }

    @Override
    public void showCustomEmptyView(Drawable icon, CharSequence text, CharSequence button, StatusLayout.ButtonClickListener listener) {
        StatusActionHelper.showCustomEmptyView(this, icon, text, button, listener);
    }

    @Override
    public void showEmptyView(int iconId, int textId, int buttonId, StatusLayout.ButtonClickListener listener) {
        StatusActionHelper.showEmptyView(this, iconId, textId, buttonId,listener);
    }

    @Override
    public void showRetryView(int textId, StatusLayout.ButtonClickListener listener) {
        StatusActionHelper.showRetryView(this, textId, listener);
    }

    @Override
    public void showErrorView(int iconId, int textId, StatusLayout.ButtonClickListener listener) {
        StatusActionHelper.showErrorView(this, iconId, textId, listener);
    }

    @Override
    public void showLoading() {
        // Like the other status methods, the loading view only appears when something calls it;
        // initData never does.
        StatusActionHelper.showLoading(this);
    }
}
