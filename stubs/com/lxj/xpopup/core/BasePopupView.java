// Stand-in for XPopup (com.lxj.xpopup.core): the base of every popup. show() lays the popup as a
// full-window FrameLayout over the host activity, builds its content once (onCreate) and runs the
// show hooks; dismiss() runs the dismiss hooks and takes the popup off the window again.
package com.lxj.xpopup.core;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.util.KeyboardUtils;

public abstract class BasePopupView extends FrameLayout {

    private static final int STATUS_DISMISS = 0;
    private static final int STATUS_SHOWING = 1;
    private static final int STATUS_SHOW = 2;
    private static final int STATUS_DISMISSING = 3;
    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int status = STATUS_DISMISS;
    private boolean created;
    private PopupAnimator contentAnimator;
    private ValueAnimator shadowAnimator;
    private OnBackPressedCallback backCallback;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout of a popup that extends BasePopupView directly.
     */
    protected int getInnerLayoutId() {
        return 0;
    }

    /**
     * Layout of the content of a BottomPopupView or AttachPopupView.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * Builds the content view; called once before onCreate.
     */
    View createContent() {
        return LayoutInflater.from(getContext()).inflate(getInnerLayoutId(), this, false);
    }

    public View getPopupContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * 0 keeps the width the layout gives.
     */
    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /**
     * 0 means no limit.
     */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    public int getAnimationDuration() {
        // This stub always uses 300 ms. In XPopup the duration comes from the popup's settings and
        // can be changed.
        return 300;
    }

    /**
     * The animator of the content; null shows and hides it without moving it.
     */
    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    public Window getHostWindow() {
        Activity activity = findActivity(getContext());
        return activity == null ? null : activity.getWindow();
    }

    public BasePopupView show() {
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || status != STATUS_DISMISS) {
            return this;
        }
        status = STATUS_SHOWING;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            addView(createContent());
            onCreate();
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated(this);
            }
        }
        View content = getPopupContentView();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (getPopupWidth() > 0) {
            params.width = getPopupWidth();
        }
        if (getPopupHeight() > 0) {
            params.height = getPopupHeight();
        }
        content.setLayoutParams(params);

        if (popupInfo.isRequestFocus) {
            setFocusableInTouchMode(true);
            requestFocus();
            if (activity instanceof ComponentActivity) {
                backCallback = new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        onBackKey();
                    }
                };
                ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
            }
        }
        if (popupInfo.moveUpToKeyboard) {
            keyboardListener = this::followKeyboard;
            getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }

        beforeShow();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeShow(this);
        }
        animateShadow(true);
        contentAnimator = getPopupAnimator();
        if (contentAnimator != null) {
            contentAnimator.initAnimator();
            contentAnimator.animateShow();
        }
        handler.postDelayed(() -> {
            if (status == STATUS_SHOWING) {
                doAfterShow();
            }
        }, getAnimationDuration());
        return this;
    }

    public void dismiss() {
        if (status == STATUS_DISMISS || status == STATUS_DISMISSING) {
            return;
        }
        status = STATUS_DISMISSING;
        handler.removeCallbacksAndMessages(null);
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (keyboardListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
        }
        clearFocus();
        beforeDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeDismiss(this);
        }
        animateShadow(false);
        if (contentAnimator != null) {
            contentAnimator.animateDismiss();
        }
        handler.postDelayed(() -> {
            if (status == STATUS_DISMISSING) {
                doAfterDismiss();
            }
        }, getAnimationDuration());
    }

    /**
     * Drops the content, so the next show builds it again and calls onCreate again.
     */
    public void destroy() {
        removeAllViews();
        created = false;
    }

    /**
     * Called once, after the content view is built.
     */
    protected void onCreate() {
    }

    /**
     * Called on every show, before the show animation.
     */
    protected void beforeShow() {
    }

    /**
     * Called when the show animation has ended.
     */
    protected void onShow() {
    }

    /**
     * Ends a show: marks the popup shown and calls onShow and the callback.
     */
    protected void doAfterShow() {
        if (status != STATUS_SHOWING) {
            return;
        }
        status = STATUS_SHOW;
        onShow();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        if (popupInfo.autoOpenSoftInput) {
            EditText editText = findEditText(this);
            if (editText != null) {
                showSoftInput(editText);
            }
        }
    }

    /**
     * Called at the start of a dismiss, before the dismiss animation.
     */
    protected void beforeDismiss() {
    }

    /**
     * Called when the popup has left the window.
     */
    protected void onDismiss() {
    }

    /**
     * Ends a dismiss: takes the popup off the window and calls onDismiss and the callback. A
     * second call does nothing.
     */
    protected void doAfterDismiss() {
        if (status == STATUS_DISMISS) {
            return;
        }
        status = STATUS_DISMISS;
        handler.removeCallbacksAndMessages(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            destroy();
        }
    }

    protected void showSoftInput(View focusView) {
        KeyboardUtils.showSoftInput(focusView);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupInfo.isRequestFocus
                && status != STATUS_DISMISS) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackKey();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (popupInfo.isTouchThrough && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !isInContent(event)) {
            if (popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !isInContent(event)
                && popupInfo.dismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getPopupContentView();
        if (content == null) {
            return;
        }
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        if (getMaxWidth() > 0 && width > getMaxWidth() || getMaxHeight() > 0 && height > getMaxHeight()) {
            width = getMaxWidth() > 0 ? Math.min(width, getMaxWidth()) : width;
            height = getMaxHeight() > 0 ? Math.min(height, getMaxHeight()) : height;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    boolean isInContent(MotionEvent event) {
        View content = getPopupContentView();
        if (content == null) {
            return false;
        }
        Rect rect = new Rect();
        content.getHitRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    private void onBackKey() {
        if (popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed(this)) {
            return;
        }
        if (popupInfo.dismissOnBackPressed) {
            dismiss();
        }
    }

    /**
     * Pads the popup by the height the soft keyboard covers, so content at the bottom stays
     * above it.
     */
    private void followKeyboard() {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int covered = getHeight() - frame.bottom;
        int padding = covered > getHeight() / 5 ? covered : 0;
        if (getPaddingBottom() != padding) {
            setPadding(0, 0, 0, padding);
        }
    }

    private void animateShadow(boolean show) {
        if (shadowAnimator != null) {
            shadowAnimator.cancel();
        }
        if (!popupInfo.hasShadowBg) {
            setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        shadowAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                show ? Color.TRANSPARENT : SHADOW_COLOR, show ? SHADOW_COLOR : Color.TRANSPARENT);
        shadowAnimator.addUpdateListener(animation -> setBackgroundColor((Integer) animation.getAnimatedValue()));
        shadowAnimator.setDuration(getAnimationDuration());
        shadowAnimator.start();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText editText = findEditText(group.getChildAt(i));
                if (editText != null) {
                    return editText;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
