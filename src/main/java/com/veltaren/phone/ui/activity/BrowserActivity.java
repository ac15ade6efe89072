/*
 * Opens a page that hosts a BrowserFragment, which is given the URL passed to start.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.ui.fragment.BrowserFragment;

/**
 * 浏览器: shows one URL in a BrowserFragment.
 */
public final class BrowserActivity extends AppActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    public void initView() {
        // replace keeps at most one fragment in the container. The URL comes from the "url" extra
        // set in start.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_browser_fragment, BrowserFragment.newInstance(getString("url")))
                .commit();
    }

    @Override
    public void initData() {

    }
}
