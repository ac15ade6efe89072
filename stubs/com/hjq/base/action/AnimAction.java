// Stand-in for AndroidProject's base module (com.hjq.base.action): dialog window animation styles.
package com.hjq.base.action;

/**
 * The scale, iOS and bottom constants point at framework animation styles in this stub, while the
 * library defines its own styles for them.
 */
public interface AnimAction {

    /** Keep the theme's animation. */
    int ANIM_DEFAULT = -1;

    /** Scale in and out. */
    int ANIM_SCALE = android.R.style.Animation_Dialog;

    /** iOS-style pop, here the same scale animation. */
    int ANIM_IOS = android.R.style.Animation_Dialog;

    /** Fade like a toast. */
    int ANIM_TOAST = android.R.style.Animation_Toast;

    /** Slide up from the bottom. */
    int ANIM_BOTTOM = android.R.style.Animation_InputMethod;
}
