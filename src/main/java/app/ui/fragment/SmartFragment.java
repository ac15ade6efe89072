/*
 * Hosts the smart-home tabs in a ViewPager driven by a ViewPagerIndicator: an optional recommend
 * tab, then scene, linkage and timer lists. setupTabs reads a stored preference to decide whether
 * the recommend tab exists, and it builds the pager adapter and titles to match. It runs in
 * initView and again on each RefreshRecommendSceneSwitchEvent. The selected tab index is saved in
 * the instance state and restored into the indicator. The edit button shows only on the scene tab
 * and opens a menu for scene management or ordering, and the add button opens the condition
 * editor.
 */
package app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.base.AppFragment;
import com.hjq.base.DisplayUtils;
import com.hjq.base.FragmentPagerAdapter;
import app.scene.support.SpUtils;
import com.veltaren.phone.event.RefreshRecommendSceneSwitchEvent;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import com.veltaren.phone.ui.activity.SceneManageActivity;
import com.veltaren.phone.ui.activity.SceneOrderActivity;
import com.veltaren.phone.ui.dialog.OptionDialog;
import com.veltaren.phone.ui.fragment.SceneFragment;
import com.veltaren.phone.widget.ViewPagerIndicator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 智能模块
 */
public class SmartFragment extends AppFragment<AppActivity> {

    private String[] tabTitles;
    private ViewPagerIndicator tabIndicator;
    private ViewPager viewPager;
    private View addButton, editButton;
    private OptionDialog optionDialog;
    /**
     * Tab index restored from the saved state in onCreate, or 0 when there is none. Each setupTabs
     * call applies it.
     */
    private int savedCurrentItem;
    /**
     * Whether the recommend tab comes first; it moves the scene tab from index 0 to index 1.
     */
    private boolean recommendEnabled;

    /**
     * Replaced by a new instance each time setupTabs runs.
     */
    public SceneFragment sceneFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, under the same key that onSaveInstanceState writes.
        if (savedInstanceState != null){
            savedCurrentItem = savedInstanceState.getInt("currentItem", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart;
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        tabIndicator = findViewById(R.id.tab_bar);
        addButton = findViewById(R.id.btn_add);
        editButton = findViewById(R.id.btn_edit);
        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The scene tab is at index 1 with the recommend tab and at 0 without it, and the
                // edit button is visible only on that tab.
                if (recommendEnabled) {
                    if (position != 1){
                        editButton.setVisibility(View.GONE);
                    }else {
                        editButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (position != 0){
                        editButton.setVisibility(View.GONE);
                    }else {
                        editButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setOnClickListener(addButton, editButton);
        setupTabs();
    }

    private void setupTabs() {
        // A fresh adapter on each call, so a change to the preference rebuilds every page rather
        // than inserting or removing one.
        FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter<>(this);

        // Defaults to true, so the recommend tab shows unless the preference is stored as false.
        recommendEnabled = SpUtils.getDefault().getBoolean("switchSceneRecommend", true);
        if (recommendEnabled) {
            tabTitles = new String[]{getString(R.string.recommend), getString(R.string.scene), getString(R.string.linkage), getString(R.string.time)};
            mPagerAdapter.addFragment(new RecommendSceneFragment());
        } else {
            tabTitles = new String[]{ getString(R.string.scene), getString(R.string.linkage), getString(R.string.time)};
        }
        sceneFragment = SceneFragment.newInstance(false, true);
        mPagerAdapter.addFragment(sceneFragment);
        mPagerAdapter.addFragment(new LinkageFragment());
        mPagerAdapter.addFragment(TimesListFragment.newInstance());

        viewPager.setAdapter(mPagerAdapter);
        tabIndicator.setupViewpager(viewPager);
        // The restored index is applied even after a rebuild. Once the recommend tab is toggled,
        // the same index points at a different page.
        tabIndicator.setCurrentItem(savedCurrentItem);
        tabIndicator.setTitles(tabTitles);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager is null before initView runs, so nothing is saved then.
        if (viewPager != null) {
            outState.putInt("currentItem",viewPager.getCurrentItem());
        }
    }

    @Override
    public void initData() {

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            Intent intent = new Intent(getContext(), AddConditionActivity.class);
            intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
            startActivity(intent);
        } else if (view == editButton) {
            showOptionDialog(view);
        }
    }

    private void showOptionDialog(View view) {
        // The dialog and its popup anchor are built once, on the first click. Later clicks reuse
        // them, so the anchor stays the view passed on that first call.
        if(optionDialog == null) {
            List<OptionDialog.OptionItem> options = new ArrayList<>();
            options.add(new OptionDialog.OptionItem(R.attr.icon_navigationbar_edit_black,getString(R.string.scene_operation)));
            options.add(new OptionDialog.OptionItem(R.attr.icon_intelligent_sort,getString(R.string.scene_order)));
            optionDialog = new OptionDialog(getContext())
                    .setOptions(options)
                    .setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                            // Option 0 opens scene management and option 1 opens scene ordering,
                            // matching the order in which the options were added above.
                            if (position == 0){
                                startActivity(SceneManageActivity.class);
                            }else if(position == 1) {
                                startActivity(SceneOrderActivity.class);
                            }
                            optionDialog.dismiss();
                        }
                    });
            // asCustom attaches the popup settings to optionDialog: anchor view, 16 dp x offset
            // and dismiss on back press. The builder's result is not kept.
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .atView(view)
                    .offsetX(DisplayUtils.dp2px(getContext(), 16))
                    .asCustom(optionDialog);
        }
        optionDialog.show();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRecommendSceneSwitchEvent(RefreshRecommendSceneSwitchEvent event) {
        // Rebuilds the tabs on the main thread when the recommend switch changes.
        setupTabs();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, pairing with the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar font colour is re-applied from the theme whenever this fragment becomes
        // visible, both on resume and when it is unhidden.
        if (!isHidden()) {
            getAttachActivity().getImmersionBar()
                    .statusBarDarkFont(AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont))
                    .init();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            getAttachActivity().getImmersionBar()
                    .statusBarDarkFont(AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont))
                    .init();
        }
    }
}
