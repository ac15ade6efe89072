// Stand-in for XPopup (com.lxj.xpopup.animator): slides the content in from one edge by its own
// size while fading it in, and back out the same way.
package com.lxj.xpopup.animator;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

public class TranslateAlphaAnimator extends PopupAnimator {

    private float startTranslationX;
    private float startTranslationY;

    public TranslateAlphaAnimator(View target, int animationDuration, PopupAnimation popupAnimation) {
        super(target, animationDuration, popupAnimation);
    }

    @Override
    public void initAnimator() {
        int width = targetView.getMeasuredWidth();
        int height = targetView.getMeasuredHeight();
        if (width == 0 || height == 0) {
            // Not laid out yet on its first show: measure it against the screen.
            DisplayMetrics metrics = targetView.getResources().getDisplayMetrics();
            targetView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            width = targetView.getMeasuredWidth();
            height = targetView.getMeasuredHeight();
        }
        startTranslationX = 0;
        startTranslationY = 0;
        switch (popupAnimation) {
            case TranslateAlphaFromLeft:
                startTranslationX = -width;
                break;
            case TranslateAlphaFromRight:
                startTranslationX = width;
                break;
            case TranslateAlphaFromTop:
                startTranslationY = -height;
                break;
            case TranslateAlphaFromBottom:
                startTranslationY = height;
                break;
            default:
                break;
        }
        targetView.setTranslationX(startTranslationX);
        targetView.setTranslationY(startTranslationY);
        targetView.setAlpha(0);
    }

    @Override
    public void animateShow() {
        // This stub always ends the show at translation 0, so any translation the view had before
        // initAnimator is lost. XPopup's animator instead returns the view to the translation it
        // had when initAnimator ran.
        targetView.animate().translationX(0).translationY(0).alpha(1)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(animationDuration).start();
    }

    @Override
    public void animateDismiss() {
        targetView.animate().translationX(startTranslationX).translationY(startTranslationY).alpha(0)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(animationDuration).start();
    }
}
