/*
 * Shows a paged guide with a dot indicator and a completion button that appears only on the last
 * page. The page callback swaps the indicator for the pulsing button once scrolling settles on the
 * last page, and swaps them back as soon as the user drags away from it. Tapping the button saves
 * a preference, asks the application to route onward and closes the guide.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.viewpager2.widget.ViewPager2;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import com.veltaren.phone.aop.SingleClick;
import app.ui.adapter.LoadingScreenAdapter;
import app.scene.support.SpUtils;

import me.relex.circleindicator.CircleIndicator3;

public final class GuideActivity extends AppActivity {

    private ViewPager2 pager;
    private LoadingScreenAdapter adapter;
    private CircleIndicator3 indicator;
    private View completeButton;


    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    public void initView() {
        // Called from initView, this applies a fade to the opening transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

        pager = findViewById(R.id.vp_guide_pager);
        indicator = findViewById(R.id.cv_guide_indicator);
        completeButton = findViewById(R.id.btn_guide_complete);
        setOnClickListener(completeButton);
    }

    @Override
    public void initData() {
        adapter = new LoadingScreenAdapter(this);
        pager.setAdapter(adapter);
        // The callback is registered here and unregistered in onDestroy.
        pager.registerOnPageChangeCallback(pageChangeCallback);
        indicator.setViewPager(pager);
    }

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager2.SCROLL_STATE_IDLE:
                    // This is checked only when scrolling settles, so passing through pages
                    // mid-swipe does not toggle anything. With three pages, last is true only on
                    // item 2.
                    boolean last = pager.getCurrentItem() == adapter.getItemCount() - 1;
                    indicator.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
                    completeButton.setVisibility(!last ? View.INVISIBLE : View.VISIBLE);
                    if (last) {
                        // Scales the button from 1 to 1.1 about its centre over 350 ms and
                        // reverses forever, so it pulses continuously until clearAnimation is
                        // called.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(350); //设置动画持续时间
                        scaleAnimation.setRepeatMode(Animation.REVERSE); //设置重复模式
                        scaleAnimation.setRepeatCount(Animation.INFINITE); //设置重复次数
                        completeButton.startAnimation(scaleAnimation);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While the current item is still the last page, a nonzero pixel offset means a drag
            // away has begun, so the indicator returns and the pulse stops before the page
            // changes.
            if (pager.getCurrentItem() == adapter.getItemCount() - 1 && positionOffsetPixels > 0) {
                indicator.setVisibility(View.VISIBLE);
                completeButton.setVisibility(View.INVISIBLE);
                completeButton.clearAnimation();
            }
        }
    };

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == completeButton) {
            // The preference is written before navigating and finishing, so it is stored by the
            // time the next screen is chosen.
            SpUtils.getDefault().putString("guid_id", "1.0.1");
            AppApplication.getInstance().navigateByRegistrationProgress(this);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops it from running against this activity's views after
        // destruction.
        pager.unregisterOnPageChangeCallback(pageChangeCallback);
    }
}
