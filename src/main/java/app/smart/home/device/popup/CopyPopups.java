/*
 * Dialog builder whose content is the copy_popup layout; it adds nothing beyond the base builder,
 * so callers configure it through inherited methods.
 */
package app.smart.home.device.popup;

import android.content.Context;

import com.veltaren.phone.R;

import com.hjq.base.BaseDialog;

/**
 *    desc   : 复制弹窗
 */
public final class CopyPopups {

    public static final class CopyPopupBuilder extends BaseDialog.Builder<CopyPopupBuilder> {

        public CopyPopupBuilder(Context context) {
            super(context);
            setContentView(R.layout.copy_popup);
        }
    }
}
