// Stand-in for AndroidProject's umeng module (com.hjq.umeng.UmengClient), the share/login/analytics
// client on the Umeng SDK. That SDK is not rebuilt here, so nothing is shared or reported.
package com.hjq.umeng;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

public final class UmengClient {

    private UmengClient() {}

    /**
     * Would hand share/login results back to the SDK; there is no SDK, so the result is ignored.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    }
}
