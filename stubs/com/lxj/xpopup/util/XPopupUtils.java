// Stand-in for XPopup (com.lxj.xpopup.util): window and status bar sizes.
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class XPopupUtils {

    private XPopupUtils() {
    }

    /**
     * Width of the area the app draws in.
     */
    public static int getAppWidth(Context context) {
        return appSize(context).x;
    }

    /**
     * Height of the area the app draws in, without the navigation bar.
     */
    public static int getAppHeight(Context context) {
        return appSize(context).y;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    private static Point appSize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
