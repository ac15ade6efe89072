/*
 * Transient notification banner that slides and fades in from the top of the screen and sits just
 * below the status bar. It closes itself two seconds after it has finished showing. Type, title
 * and content can be set before showing; the title and content setters also update the views once
 * they exist, while the type only takes effect through onCreate. Tapping the banner calls the
 * listener and then dismisses it; with no listener, a tap does nothing and the banner waits for
 * its timer.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.animator.TranslateAlphaAnimator;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.util.XPopupUtils;

public class MessagePopupDialog extends BasePopupView {

    private String messageType;
    private String title;
    private String content;

    private OnMessageClickListener clickListener;

    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;

    public MessagePopupDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getInnerLayoutId() {
        return R.layout.message_popup_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        iconView = findViewById(R.id.message_icon);
        titleView = findViewById(R.id.tv_message_title);
        contentView = findViewById(R.id.tv_message_content);

        // The existing params object is changed in place, and the cast requires the content view's
        // parent to supply FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPopupContentView().getLayoutParams();
        // Offsets the banner below the value returned by XPopupUtils.getStatusBarHeight() plus 4dp so it is not drawn under
        // the top edge.
        layoutParams.topMargin = XPopupUtils.getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_4);

        getPopupContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The listener runs before dismiss, so it is called while the popup is still
                    // showing.
                    clickListener.onMessageClick();
                    dismiss();
                }
            }
        });

        updateIcon();

        // Null or empty values leave the layout's own text untouched.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    /**
     * Only type "4" changes the icon, to a theme drawable. Type "1", any other type and an empty
     * type keep the icon from the layout.
     */
    private void updateIcon() {
        if (TextUtils.isEmpty(messageType)) {
            return;
        }

        switch (messageType) {
            case "1":
                break;
            case "4":
                iconView.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_home_addlinkage));
            default:
                break;
        }


    }

    /**
     * Only read in onCreate(), so it must be set before the popup is built to change the icon.
     */
    public void setMessageType(String type) {
        this.messageType = type;
    }

    public void setMessageTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessageContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public PopupAnimator getPopupAnimator() {
        // Uses the 200 ms duration defined below.
        return new TranslateAlphaAnimator(getPopupContentView(), getAnimationDuration(), PopupAnimation.TranslateAlphaFromTop);
    }

    @Override
    public int getAnimationDuration() {
        return 200;
    }

    @Override
    public void doAfterShow() {
        super.doAfterShow();
        // Closes the popup again two seconds later
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public void setDialogClickListener(@Nullable OnMessageClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnMessageClickListener {
        void onMessageClick();
    }

}
