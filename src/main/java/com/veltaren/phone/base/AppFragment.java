/*
 * Base fragment that sets up the immersive status bar when it becomes visible and shows the host
 * activity's wait dialog. It also acts as a default HTTP listener that wraps each request in that
 * dialog and toasts failures. Subclasses turn the status bar on by overriding isStatusBarEnabled,
 * and the bar configuration is built once and reused.
 */
package com.veltaren.phone.base;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseFragment;
import com.hjq.http.listener.OnHttpListener;
import com.veltaren.phone.action.ToastAction;
import com.veltaren.phone.app.AppActivity;

import okhttp3.Call;

/**
 *    desc   : 通用的 Fragment
 */
public abstract class AppFragment<A extends AppActivity> extends BaseFragment<A>
        implements ToastAction, OnHttpListener<Object> {

    /**
     * Created on the first getStatusBarConfig call and cached after that.
     */
    private ImmersionBar immersionBar;

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here; onHiddenChanged sets it up later, when it is shown.
        if (isStatusBarEnabled() && !isHidden()) {
            getStatusBarConfig().init();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab fragments are shown and hidden instead of resumed, so the status bar is set up again
        // each time the fragment comes back.
        if (!hidden && isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    /**
     * 是否在 Fragment 使用沉浸式状态栏，子类返回 true 开启
     */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * 获取状态栏沉浸的配置对象
     */
    @NonNull
    public ImmersionBar getStatusBarConfig() {
        // Because the object is cached, the host's dark-font setting is read only on the first
        // call, and later changes to it do not reach the bar.
        if (immersionBar == null) {
            // The dark-font flag follows the host activity's theme setting.
            immersionBar = ImmersionBar.with(this)
                    .statusBarDarkFont(getAttachActivity().isStatusBarDarkFont())
                    .autoDarkModeEnable(true, 0.2f);
        }
        return immersionBar;
    }

    /**
     * 显示加载对话框，由宿主 Activity 显示，与 hideWaitDialog 成对调用
     */
    public void showWaitDialog() {
        // Once the fragment is detached there is no host, and the call does nothing.
        if (getAttachActivity() != null) {
            getAttachActivity().showWaitDialog();
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideWaitDialog() {
        if (getAttachActivity() != null) {
            getAttachActivity().hideWaitDialog();
        }
    }

    /**
     * {@link OnHttpListener}
     */

    @Override
    public void onStart(Call call) {
        // Balanced by the hide in onEnd.
        showWaitDialog();
    }

    /**
     * Does nothing by default; a subclass overrides it to use the result.
     */
    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        // The toast shows the exception message, which may be null.
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideWaitDialog();
    }
}
