// Stand-in for XPopup (com.lxj.xpopup.animator): moves a popup's content in on show and out on
// dismiss.
package com.lxj.xpopup.animator;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

public abstract class PopupAnimator {

    protected View targetView;
    protected int animationDuration;
    protected PopupAnimation popupAnimation;

    public PopupAnimator(View target, int animationDuration, PopupAnimation popupAnimation) {
        this.targetView = target;
        this.animationDuration = animationDuration;
        this.popupAnimation = popupAnimation;
    }

    /**
     * Puts the target where the show animation starts.
     */
    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
