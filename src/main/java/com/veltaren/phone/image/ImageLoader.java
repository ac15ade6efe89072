package com.veltaren.phone.image;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry point to Glide (configured by GlideConfig): a request manager tied to the
 * lifecycle of the given context, activity or view, for chained load(...).into(...) calls.
 */
public final class ImageLoader {

    private ImageLoader() {}

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    /**
     * The Glide instance, for trimming its memory caches.
     */
    public static Glide getInstance(Context context) {
        return Glide.get(context);
    }
}
