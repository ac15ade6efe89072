// Stand-in for XPopup (com.lxj.xpopup.enums): the edge TranslateAlphaAnimator moves a popup in from.
package com.lxj.xpopup.enums;

/**
 * Has only XPopup's four TranslateAlpha values; the library's enum also has scale, scroll, plain
 * translate and NoAnimation kinds.
 */
public enum PopupAnimation {
    TranslateAlphaFromLeft,
    TranslateAlphaFromRight,
    TranslateAlphaFromTop,
    TranslateAlphaFromBottom
}
