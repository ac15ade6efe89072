/*
 * Shows two pages, outdoor then indoor, in a ViewPager linked to a ViewPagerIndicator tab bar. The
 * titles array and the fragments list run in parallel: getCount uses titles.length while getItem
 * indexes fragments, so the two must keep the same size and order. The adapter returns null page
 * titles because the titles are given to the indicator directly.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltaren.phone.R;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.app.AppActivity;
import app.ui.fragment.IndoorFragment;
import app.ui.fragment.OutdoorFragment;
import com.veltaren.phone.widget.ViewPagerIndicator;

import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public final class EnvironmentActivity extends AppActivity {

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, EnvironmentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private String[] titles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_environment;
    }

    @Override
    public void initView() {
        // Title order, outdoor then indoor, must match the order of the fragments added in
        // setupPages.
        titles = new String[] {getResources().getString(R.string.outdoor), getResources().getString(R.string.indoor)};

        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.tab_bar);
        // ImmersionBar adjusts the indicator as the title bar, so it sits below the status bar.
        ImmersionBar.setTitleBar(this, indicator);

        fragmentManager = getSupportFragmentManager();
        setupPages();
    }

    private void setupPages() {
        // The indicator is linked to the pager and given its titles before the adapter is set.
        indicator.setupViewpager(viewPager);
        indicator.setTitles(titles);

        fragments = new ArrayList<>();
        fragments.add(OutdoorFragment.newInstance());
        fragments.add(IndoorFragment.newInstance());

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible fragment reaches the
        // resumed state; the other one is held at started.
        pagerAdapter =
                new FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public int getItemPosition(@NonNull Object object) {
                        // POSITION_NONE makes the pager drop and ask again for every page on
                        // notifyDataSetChanged, and getItem returns the same two instances each
                        // time.
                        return POSITION_NONE;
                    }

                    @Override
                    public int getCount() {
                        return titles.length;
                    }

                    @Nullable
                    @Override
                    public CharSequence getPageTitle(int position) {
                        return null;
                    }

                    // Left empty so that a page leaving the pager does not detach its fragment,
                    // which keeps both fragments and their state alive.
                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {}
                };

        viewPager.setAdapter(pagerAdapter);
        // Opens on page 0, the outdoor page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initData() {}

    /**
     * Returns the raw list shared with the adapter, so changing it changes what getItem returns.
     */
    public static List getFragments(EnvironmentActivity activity) {
        return activity.fragments;
    }

    public static String[] getTitles(EnvironmentActivity activity) {
        return activity.titles;
    }
}
