// Stand-in for ToastUtils (com.hjq.toast.config): sees every toast before it shows.
package com.hjq.toast.config;

public interface IToastInterceptor {

    /**
     * @return true to drop the toast
     */
    boolean intercept(CharSequence text);
}
