// Stand-in for XPopup (com.lxj.xpopup.interfaces): what XPopup.Builder.setPopupCallback hears of a
// popup's life.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {

    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /**
     * Returns true when it has handled the back key itself, so the popup stays.
     */
    boolean onBackPressed(BasePopupView popupView);
}
