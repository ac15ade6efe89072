/*
 * Hosts three MessageFragment pages, one per tab title, in a ViewPager tied to ViewPagerIndicator,
 * plus a notice banner fed by a single message request. initData fetches the first page of
 * messages and, if any come back, puts the first title in a scrolling marquee, loads its icon and
 * reveals the notice button. Tapping that button opens NoticeListActivity, and the title bar's
 * right button opens MessageSettingActivity.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.MessageBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.ViewPagerIndicator;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.glide.GlideApp;
import app.ui.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public final class MessageCenterActivity extends AppActivity {
    /**
     * Its length is the page count the adapter reports, so it must stay in step with the fragments
     * added in initViewPager.
     */
    private String[] tabTitles = {"全部", "智能", "警报"};
    private ViewPagerIndicator tabBar;
    private ViewPager viewPager;
    private View noticeButton;
    private TextView noticeText;
    private ImageView noticeIcon;

    @Logged
    public static void start(Context context) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_center_activity;
    }

    @Override
    public void initView() {
        noticeButton = findViewById(R.id.btn_notice);
        noticeText = findViewById(R.id.tv_notice);
        noticeIcon = findViewById(R.id.icon_notice);
        viewPager = findViewById(R.id.view_pager);
        tabBar = findViewById(R.id.tab_bar);
        initViewPager();
        setOnClickListener(R.id.btn_notice);
    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, while the others stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // The list is read only when a page is created, so by then it must hold an entry
                // for every index below getCount.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // The adapter supplies no titles; tabBar gets its labels from setTitles instead.
                return null;
            }

            // Pages are kept alive instead of being destroyed
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            }
        });
        tabBar.setupViewpager(viewPager);
        tabBar.setTitles(tabTitles);
        // The fragment at each index gets that index as its argument, so 0, 1 and 2 match tab
        // positions 0, 1 and 2.
        fragments.add(MessageFragment.newInstance(0));
        fragments.add(MessageFragment.newInstance(1));
        fragments.add(MessageFragment.newInstance(2));
        viewPager.setCurrentItem(0);
    }

    /**
     * The request asks for page 1 with ten messages per page and message type 3.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private int messageType = 3;

    @Override
    public void initData() {
        LLHttpManager.getMessages(this, pageNum, pageSize, messageType,
                new HttpCallback<HttpData<MessageBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<MessageBean> data) {
                        super.onSucceed(data);
                        // Only the first entry of the list is used; an empty or missing list
                        // leaves the notice button as the layout sets it.
                        if (data != null && data.getData().getList() != null && data.getData().getList().size() > 0) {
                            MessageBean.ListDTO listDTO = data.getData().getList().get(0);
                            noticeText.setText(listDTO.getTitle());
                            // The marquee scrolls only while the view is selected, and a repeat
                            // limit of -1 keeps it scrolling indefinitely.
                            noticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            noticeText.setMarqueeRepeatLimit(-1);
                            noticeText.setSelected(true);
                            noticeText.setSingleLine(true);
                            noticeText.setFocusable(true);
                            noticeText.setFocusableInTouchMode(true);
                            // Using the icon's current drawable as both placeholder and error
                            // image keeps the existing image during loading and if loading fails.
                            GlideApp.with(noticeIcon)
                                    .load(listDTO.getIcon())
                                    .error(noticeIcon.getDrawable())
                                    .placeholder(noticeIcon.getDrawable())
                                    .into(noticeIcon);
                            noticeButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }
                });
    }

    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent(getContext(), MessageSettingActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_notice) {
            Intent intent = new Intent(getContext(), NoticeListActivity.class);
            startActivity(intent);
        }
    }
}
