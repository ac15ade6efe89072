/*
 * Hosts two pages, smart appliances and smart control system, in a ViewPager with a custom tab
 * indicator, and runs an edit mode for the appliances page. Edit mode is tracked by the selected
 * state of the title bar's right view. Entering it cuts the page count to one title, which drops
 * the second page, and leaving it restores both. The right view shows an edit icon, nothing, or a
 * cancel title, and onRightClick picks its action from which of these is shown. Back and the left
 * title button leave edit mode before they close the screen.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.fragment.SmartAppliancesFragment;
import com.veltaren.phone.widget.ViewPagerIndicator;

import com.veltaren.phone.aop.Logged;
import app.ui.fragment.SmartControlFragment;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public final class SmartControlActivity extends AppActivity {

    private ViewPager viewPager;
    private ViewPagerIndicator tabIndicator;

    /**
     * allTitles holds both tab titles and applianceTitles only the first. currentTitles points at
     * one of them and sets both the tab titles and the adapter's page count.
     */
    private String[] allTitles;
    private String[] applianceTitles;
    private String[] currentTitles;

    /**
     * Index 0 is the SmartAppliancesFragment that the edit-mode methods cast to, and index 1 is
     * the control fragment; setupPager adds them in that order.
     */
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private FragmentPagerAdapter pagerAdapter;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, SmartControlActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_smart_control;
    }

    @Override
    public void initView() {
        allTitles = new String[]{getResources().getString(R.string.smart_appliances), getResources().getString(R.string.smart_control_system)};
        applianceTitles = new String[]{getResources().getString(R.string.smart_appliances)};
        viewPager = findViewById(R.id.view_pager);
        tabIndicator = findViewById(R.id.tab_bar);
        // ImmersionBar.setTitleBar is given the activity and tabIndicator at setup; this call has to run before the
        // pager is built.
        ImmersionBar.setTitleBar(this, tabIndicator);

        currentTitles = allTitles;

        fragmentManager = getSupportFragmentManager();
        setupPager();
    }

    private void setupPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The edit button belongs to the appliances page, so it is visible only while page
                // 0 is selected.
                if (position == 0) {
                    getTitleBar().getRightView().setVisibility(View.VISIBLE);
                } else {
                    getTitleBar().getRightView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator.setupViewpager(viewPager);
        tabIndicator.setTitles(currentTitles);
        fragments = new ArrayList<>();
        fragments.add(SmartAppliancesFragment.newInstance());
        fragments.add(SmartControlFragment.newInstance());
        // Pages come from the prebuilt fragments list rather than being created per position.
        // Because destroyItem does nothing, the adapter never detaches a fragment when a page goes
        // away.
        pagerAdapter = new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a change between
                // one and two titles takes effect.
                return POSITION_NONE;
            }

            @Override
            public int getCount() {
                // Two pages normally and one in edit mode, following currentTitles.
                return currentTitles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // The tab indicator draws the titles from currentTitles, not from the adapter.
                return null;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void refreshPager() {
        // Call this after currentTitles changes, so that the page count and the tab titles agree.
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.setTitles(currentTitles);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onLeftClick(View view) {
        // A selected right view means edit mode is on, and leaving edit mode takes precedence over
        // closing the screen.
        if (getTitleBar().getRightView().isSelected()) {
            exitEditMode();
        } else {
            finish();
        }
    }

    @Override
    public void onRightClick(View view) {
        TextView tv = getTitleBar().getRightView();
        // Index 2 is the right-hand compound drawable. When the edit icon is set, the click enters
        // edit mode; when a title such as the cancel text is shown instead, it calls
        // deleteSelectedItems. With neither, the click does nothing.
        if (tv.getCompoundDrawables() != null && tv.getCompoundDrawables()[2] != null) {
            enterEditMode();
        } else if (!TextUtils.isEmpty(tv.getText())) {
            deleteSelectedItems();
        }
    }

    public void exitEditMode() {
        // Both callers here invoke this only while the right view is selected, so the toggle
        // clears that state; the edit icon comes back and the title is removed.
        getTitleBar().getRightView().setSelected(!getTitleBar().getRightView().isSelected());
        getTitleBar().setRightIcon(AppApplication.getInstance().getThemeDrawable(R.attr.icon_navigationbar_smartedit));
        getTitleBar().setRightTitle(null);
        ((SmartAppliancesFragment) fragments.get(0)).setSelectable(false);
        currentTitles = allTitles;
        refreshPager();
    }

    public void enterEditMode() {
        // Flips the right view to selected and clears both icon and title, so the right view stays
        // empty until showCancelButton puts text there.
        getTitleBar().getRightView().setSelected(!getTitleBar().getRightView().isSelected());
        getTitleBar().setRightIcon(null);
        getTitleBar().setRightTitle(null);
        ((SmartAppliancesFragment) fragments.get(0)).setSelectable(true);
        currentTitles = applianceTitles;
        refreshPager();
    }

    public void deleteSelectedItems() {
        // Empties the right view and calls cancelSelection on the appliances page. The selected
        // state is left unchanged, so the screen stays in edit mode.
        getTitleBar().setRightIcon(null);
        getTitleBar().setRightTitle(null);
        ((SmartAppliancesFragment) fragments.get(0)).cancelSelection();
    }

    public void showCancelButton() {
        getTitleBar().setRightIcon(null);
        // With the icon gone and this title set, the next right click goes to deleteSelectedItems.
        getTitleBar().setRightTitle(R.string.cancel);
    }

    @Override
    public void onBackPressed() {
        if (getTitleBar().getRightView().isSelected()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }
}
