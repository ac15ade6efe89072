/*
 * Base for the app's screens. Before the layout is built, it applies the app theme and window
 * background, then connects the title bar and the status bar styling. It also listens to HTTP
 * requests: onStart opens a shared loading dialog, onEnd closes it, and onFail shows the failure
 * message as a toast. The loading dialog is reference-counted through waitCount, so overlapping
 * requests keep it open until each one has ended. The remaining methods are shortcuts that look up
 * a view by id to set an image, text or visibility, plus builders for confirm dialogs with two
 * buttons, an icon, or an extra top-right action.
 */
package com.veltaren.phone.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.action.TitleBarAction;
import com.veltaren.phone.action.ToastAction;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogBuilder;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogListener;
import com.veltaren.phone.ui.dialog.ConfirmDialog.RightEndClickListener;
import com.veltaren.phone.ui.dialog.WaitDialog;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.OnHttpListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Call;

/**
 *    desc   : 通用的 Activity
 */
public abstract class AppActivity extends BaseActivity
        implements TitleBarAction, ToastAction,
        OnHttpListener<Object> {

    /**
     * Created on first use from getContentView() and cached, so later calls reuse the same instance.
     */
    private TitleBar titleBar;

    /**
     * 等待对话框
     */
    private WaitDialog.Builder waitDialogBuilder;
    /**
     * Built the first time it is displayed and then reused; onDestroy drops the reference.
     */
    private BaseDialog waitDialog;
    /**
     * Number of shows not yet matched by a hide. It never goes below zero, because hideWaitDialog
     * only decrements a positive count.
     */
    private int waitCount;

    /**
     * True only when the dialog exists and is on screen. Before the first delayed display this is
     * false, even while waitCount is positive.
     */
    public boolean isLoadingDialogShowing()
    {
        return waitDialog != null && waitDialog.isShowing();
    }

    public void showWaitDialog()
    {
        showWaitDialog(null);
    }

    /**
     * Counts the request at once but shows the dialog 200 ms later. Example: a show followed by a
     * hide 100 ms later leaves waitCount at 0 when the delayed task runs, so nothing appears.
     * Calls on a finishing or destroyed activity are ignored and not counted.
     */
    public void showWaitDialog(String message)
    {
        if(!isFinishing() && !isDestroyed())
        {
            waitCount++;
            postDelayed(
                    () -> displayLoadingDialog(message),  200L);
        }
    }
    private void displayLoadingDialog(String message)
    {
        // This runs from the delayed task, so it must recheck the count and the activity state,
        // since either may have changed during the delay.
        if (waitCount <= 0 || isFinishing() || isDestroyed())
        {
            return;
        }
        if (waitDialog == null)
        {
            waitDialogBuilder = new WaitDialog.Builder(this);
            // The dialog is built with setCancelable(false) and kept for reuse. It is created only once per
            // activity instance.
            waitDialog = waitDialogBuilder.setCancelable(false).create();
        }

        // The message goes to the builder on every display, after the dialog already exists; the
        // no-argument overload passes null.
        waitDialogBuilder.setMessage(message);
        // This guard keeps a second delayed display from calling show on a dialog that is already
        // open.
        if(!waitDialog.isShowing())waitDialog.show();
    }

    /**
     * Matches one show. Example: two shows give a count of 2; the first hide leaves 1 and the
     * dialog stays open; the second leaves 0 and dismisses it. On a finishing or destroyed
     * activity it returns before touching the count.
     */
    public void hideWaitDialog() {
        if(isFinishing() || isDestroyed())
        {
            return;
        }
        if (waitCount > 0)
        {
            waitCount--;
        }
        if( waitCount == 0 && waitDialog != null && waitDialog.isShowing())
        {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onStart(Call call) {
        // Every onStart call adds one to the loading count. It is balanced only by the close in onEnd.
        showWaitDialog();
    }

    @Override
    public void onSucceed(Object o) {
        if (o instanceof HttpData) {

        }

    }

    @Override
    public void onFail(Exception e) {
        // Shows the failure text as a toast; closing the loading dialog is left to onEnd.
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        // Balances the show in onStart. If onEnd is skipped, the count stays above zero and the dialog
        // stays open.
        hideWaitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isLoadingDialogShowing()) {
            hideWaitDialog();
        }
        // The reference is dropped so a later display would build a new dialog; waitCount itself
        // is not reset here.
        waitDialog = null;
    }

    /**
     * Source-only retention: the compiler discards this annotation, so it is not visible at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppActivityMarker {
    }
    @Override
    public void initLayout() {
        // The theme and background must be set before super.initLayout(), so views created there pick up
        // the theme.
        setTheme(AppApplication.getInstance().getThemeStyle());
        getWindow().getDecorView().setBackgroundColor(
                AppApplication.getInstance().getThemeColor(R.attr.secondaryColor3));
        super.initLayout();
        // Registers this activity as the title bar's listener, so a tap on the bar's left side
        // reaches onLeftClick. This is skipped when the layout has no title bar.
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        // Subclasses return false from isImmersionEnabled to skip the status bar setup entirely.
        // Otherwise the title bar is also passed to ImmersionBar.setTitleBar so it is offset for
        // the status bar.
        if (isImmersionEnabled()) {
            getImmersionBar().init();
            if (getTitleBar() !=  null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }


    }

    public boolean isImmersionEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        // Read from the current theme's statusBarIsDarkFont attribute; subclasses override this to
        // force a value.
        return AppApplication.getInstance().getThemeBoolean(R.attr.statusBarIsDarkFont);
    }

    private ImmersionBar immersionBar;
    /**
     * 获取状态栏沉浸的配置对象
     */
    @NonNull
    public ImmersionBar getImmersionBar()
    {
        // Built on the first call and cached, so theme values are read only once per activity;
        // picking up later changes needs a fresh createImmersionBar().
        if (immersionBar == null)
        {
            immersionBar = createImmersionBar();
        }
        return immersionBar;
    }

    @NonNull
    public ImmersionBar createImmersionBar()
    {
        // Dark status bar text follows the theme flag, and the navigation bar takes the theme's
        // shapeSolidColor. init() is not called here; initLayout calls it.
        return ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont())
                .navigationBarColorInt(AppApplication.getInstance().getThemeColor(R.attr.shapeSolidColor))
                .autoDarkModeEnable(true, 0.2f);
    }

/**
 * @see android.app.Activity#setTitle(CharSequence)
 */
    @Override
    public void setTitle(@StringRes int id) {
        // Resolves the resource and goes through the CharSequence overload, so both the window
        // title and the title bar are updated.
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // 设置 TitleBar 标题
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    /**
     * {@link TitleBarAction}
     *
     * @return 标题栏对象
     */
    @Nullable
    @Override
    public TitleBar getTitleBar() {
        // A null result from obtainTitleBar is not cached, so each later call searches the content
        // view again.
        if (titleBar == null) {
            titleBar = obtainTitleBar(getContentView());
        }
        return titleBar;

    }

    /**
     * @param v 被点击的控件
     */
    @Override
    public void onLeftClick(View v) {
        // A tap on the title bar's left side behaves like the system back action.
        onBackPressed();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * activity finish
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Each touch-down is offered to hideKeyboardOnOutsideTouch with the focused view before the
     * normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is offered to the hook, not moves or ups. getCurrentFocus() is null
        // when no view has focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboardOnOutsideTouch(ev, getCurrentFocus());
        }
        // The hook never consumes the event; the normal dispatch result is always returned.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing here; screens with their own input boxes override it to hide the keyboard when
     * the touch lands outside them.
     */
    public void hideKeyboardOnOutsideTouch(MotionEvent ev, View v) {
    }

    /**
     * The id must name an ImageView in the current layout, because the lookup result is cast and
     * handed straight to Glide.
     */
    public void loadImageResource(int imageViewId, int imageResource) {
        GlideApp.with(getContext()).load(imageResource)
                .into((ImageView) findViewById(imageViewId));
    }

    public void setImageDrawableById(int imageViewId, Drawable drawable) {
        ((ImageView) findViewById(imageViewId)).setImageDrawable(drawable);
    }

    public void loadImageUrl(int imageViewId, String url) {
        GlideApp.with(getContext()).load(url)
                .into((ImageView) findViewById(imageViewId));

    }

    public void setTextResource(int textviewId, int resId) {
        ((TextView) findViewById(textviewId)).setText(resId);
    }

    /**
     * The varargs array is cast to Object[] so each string becomes a separate format argument.
     * Example: a resource "%s of %s" with "2" and "5" gives "2 of 5".
     */
    public void setFormattedResText(int textviewId, int resId, String... format) {
        ((TextView) findViewById(textviewId)).setText(String.format(getString(resId), (Object[]) format));
    }

    /**
     * Same as setFormattedResText, except the pattern is passed directly. A pattern with more
     * placeholders than arguments makes String.format throw.
     */
    public void setFormattedText(int textviewId, String text, String... format) {
        ((TextView) findViewById(textviewId)).setText(String.format(text, (Object[]) format));
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setViewVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public int getViewVisibility(int viewId) {
        return findViewById(viewId).getVisibility();
    }

    public AppActivity getAppActivity() {
        return this;
    }

    /**
     * Uses a new builder on each call: left becomes the cancel text, right the confirm text and
     * tip the message. Nothing is kept, so each call opens a separate dialog.
     */
    public void showTwoButtonDialog(String tip,String left, String right, ConfirmDialogListener listener) {
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this);
        confirmDialogBuilder.setListener(listener).setCancel(left).setConfirm(right).setMessage(tip);
        confirmDialogBuilder.show();
    }

    /**
     * Same as showTwoButtonDialog, plus a title and an icon resource.
     */
    public void showIconDialog(int iconResId, String title,String tip,String left, String right, ConfirmDialogListener listener){
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this);
        confirmDialogBuilder.setListener(listener).setCancel(left).setConfirm(right).setMessage(tip).setTitle(title).setIcon(iconResId);
        confirmDialogBuilder.show();
    }

    /**
     * Adds a third, top-right action: rightEnd is its text and clickListener receives its clicks,
     * separately from listener, which handles the two main buttons.
     */
    public void showTopRightDialog(String title, String tip, String left, String right, String rightEnd, ConfirmDialogListener listener, RightEndClickListener clickListener) {
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this);
        confirmDialogBuilder.setListener(listener).setRightEndClick(clickListener).setCancel(left).setConfirm(right).setRightEndText(rightEnd).setMessage(tip).setTitle(title);
        confirmDialogBuilder.show();
    }

}
