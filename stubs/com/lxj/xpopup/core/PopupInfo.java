// Stand-in for XPopup (com.lxj.xpopup.core): the options XPopup.Builder sets on one popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {

    /** The view an AttachPopupView is placed at. */
    public View atView;
    public int offsetX;
    public int offsetY;
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    /** A BottomPopupView can be dragged down to close it. */
    public boolean enableDrag = true;
    /** Dims the screen behind the popup. */
    public boolean hasShadowBg = true;
    /** The popup takes the focus, so the back key goes to it and not to the activity. */
    public boolean isRequestFocus = true;
    /** Touches outside the popup's content reach the views below it. */
    public boolean isTouchThrough;
    /** The content is dropped on dismiss and built again, with onCreate, on the next show. */
    public boolean isDestroyOnDismiss;
    /** The first EditText of the content gets the keyboard once the popup is shown. */
    public boolean autoOpenSoftInput;
    /** The popup keeps its content above the soft keyboard. */
    public boolean moveUpToKeyboard = true;
    public XPopupCallback xPopupCallback;
}
