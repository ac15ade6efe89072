/*
 * A WebView with JavaScript and DOM storage turned on, which observes a LifecycleOwner once
 * setLifecycleOwner is called. Resume and pause events resume or pause the page and the WebView
 * timers. The destroy event unregisters the observer, stops loading, detaches the view and
 * destroys it. The two client setters accept only the nested subclasses.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 浏览器控件：开启 JS 和本地存储，跟随宿主的生命周期暂停、恢复和销毁
 */
public class BrowserView extends WebView implements LifecycleEventObserver {

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        // webViewStyle is the same default style attribute a plain WebView uses.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebSettings settings = getSettings();
        // 网页需要 JS 和 localStorage
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * 绑定宿主（Activity 或 Fragment）的生命周期
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    public void setBrowserViewClient(BrowserViewClient client) {
        setWebViewClient(client);
    }

    public void setBrowserChromeClient(BrowserChromeClient client) {
        setWebChromeClient(client);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                // resumeTimers and pauseTimers affect the timers of all WebViews in the process,
                // not just this one.
                resumeTimers();
                break;
            case ON_PAUSE:
                onPause();
                pauseTimers();
                break;
            case ON_DESTROY:
                // Unregistering first means no later lifecycle event reaches the destroyed view.
                source.getLifecycle().removeObserver(this);
                stopLoading();
                clearHistory();
                // 先从父布局移除再销毁
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                // Called last, once the view is out of the view tree; the view must not be used
                // after this.
                destroy();
                break;
            default:
                break;
        }
    }

    /**
     * 页面加载回调，按需重写
     */
    public static class BrowserViewClient extends WebViewClient {
    }

    /**
     * 设置后网页的 alert、confirm 等弹窗才能显示
     */
    public static class BrowserChromeClient extends WebChromeClient {

        public BrowserChromeClient(BrowserView view) {
            if (view == null) {
                throw new IllegalArgumentException("are you ok?");
            }
        }
    }
}
