/*
 * Loads an image, usually an animated one, into a Fresco drawee view and lets callers play it on
 * demand instead of on load. setImageURI turns the given name into a theme-dependent asset
 * address, or keeps a "res:/" address as is, and builds a controller with auto-play off. When the
 * final image arrives, the controller listener keeps its AnimatedDrawable2 and attaches a frame
 * listener. startAnimation and stopAnimation drive that drawable, and the autoPlay flag covers a
 * start request made before loading finishes. setImageURI clears canStop and autoPlay, so
 * setCanStop and startAnimation must be called after it for that load.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import device.storage.ThemeConfig;

public class SimpleAnimationDraweeView extends SimpleDraweeView {
    /**
     * When true, the frame listener stops a running animation on its last frame and re-enables
     * parentClickView; cleared by setImageURI and by an animation reset.
     */
    private boolean canStop = false;
    /**
     * Remembers a start request so a drawable that is still loading starts by itself in
     * onFinalImageSet.
     */
    private boolean autoPlay = false;
    private String sourceUrl;
    /**
     * Null until an animated final image has been delivered; a new setImageURI does not clear it,
     * so it holds the previous drawable until the listener replaces it.
     */
    private AnimatedDrawable2 animatable;
    /**
     * Created on the first load and reused by every later controller; it reads autoPlay when the
     * callback fires, not when the controller is built.
     */
    private ControllerListener controllerListener;
    private View parentClickView;

    public SimpleAnimationDraweeView(Context context) {
        super(context);
    }

    public SimpleAnimationDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleAnimationDraweeView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleAnimationDraweeView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SimpleAnimationDraweeView(Context context,
            GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void setImageURI(String url) {
        // A null or empty name is ignored and leaves the current image, controller and flags as
        // they were.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        autoPlay = false;
        canStop = false;
        String suffix;
        // The suffix depends only on ThemeConfig.themeId: 0 gives ".webp", 1 or 2 gives ".png",
        // and any other id gives no suffix.
        if (ThemeConfig.themeId == 0) {
            suffix = ".webp";
        } else if (ThemeConfig.themeId == 1
                || ThemeConfig.themeId == 2) {
            suffix = ".png";
        } else {
            suffix = "";
        }
        if (url.contains("res:/")) {
            sourceUrl = url;
        } else if (url.lastIndexOf(".") > 0) {
            sourceUrl = "https://assets.example/scene/" + ThemeConfig.getThemeFolder()
                    + url.substring(0, url.lastIndexOf(".")) + suffix;
        } else {
            sourceUrl = "https://assets.example/scene/" + ThemeConfig.getThemeFolder()
                    + url + suffix;
        }


        if (controllerListener == null) {
            controllerListener = new BaseControllerListener<ImageInfo>() {

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    if (anim != null) {
                        animatable = (AnimatedDrawable2) anim;
                        //设置监听，然后可以开始播放动画
                        animatable.setAnimationListener(animationListener);
                        // Starts only if startAnimation ran before the image arrived; otherwise
                        // the drawable waits for an explicit startAnimation.
                        if (autoPlay) {
                            animatable.start();
                        }
                    }
                }
            };
        }
        ImageRequest lowResImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(sourceUrl))
                .build();
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(sourceUrl))
                .build();
        // Auto-play is off so playback begins only through startAnimation or the autoPlay flag,
        // and passing the current controller as the old one lets the builder reuse it for the new
        // request; the casts restore the pipeline builder type that the generic setters drop.
        DraweeController controller = ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) getControllerBuilder())
                .setLowResImageRequest(lowResImageRequest))
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(false))
                .setControllerListener(controllerListener))
                .setOldController(getController()))
                .build();
        setController(controller);
    }

    /**
     * 控制动画是否停止在最后一帧
     * @param stop
     */
    public void setCanStop(boolean stop) {
        // Takes effect at the next last-frame callback, so calling it while the animation runs
        // still stops that run at its end.
        Log.i("devlogdevlog", "canStop:" + stop);
        canStop = stop;
    }

    private AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(AnimatedDrawable2 drawable) {
        }

        @Override
        public void onAnimationStop(AnimatedDrawable2 drawable) {
        }

        @Override
        public void onAnimationReset(AnimatedDrawable2 drawable) {
            // A reset drops both flags, so replaying needs another startAnimation and, for
            // freezing, another setCanStop(true).
            autoPlay = false;
            canStop = false;
        }

        @Override
        public void onAnimationFrame(AnimatedDrawable2 drawable, int frameNumber) {
            // The last frame is frameCount - 1, for example frame 11 of 12; isRunning keeps the
            // callback from acting on a drawable already stopped.
            if ((frameNumber == drawable.getFrameCount() - 1) && drawable.isRunning()) {
                if (canStop) {
                    drawable.stop();
                    if (parentClickView != null) {
                        parentClickView.setEnabled(true);
                    }
                    Log.i("devlogdevlog", "onAnimationFrame frameNumber:" + frameNumber);
                }
            }
        }

        @Override
        public void onAnimationRepeat(AnimatedDrawable2 drawable) {
        }
    };

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Set before the null check so a call made while the image is loading still starts the
        // animation once it is delivered.
        autoPlay = true;
        if (animatable != null) {
            if (parentClickView != null) {
                // The parent view stays disabled during playback; only the stop-at-last-frame path
                // in the frame listener enables it again.
                parentClickView.setEnabled(false);
            }
            // Stopping first lets a call during playback restart the animation instead of leaving
            // the current run going.
            animatable.stop();
            animatable.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Clearing autoPlay keeps an image that is still loading from starting when it arrives.
        autoPlay = false;
        if (animatable != null) {
            animatable.stop();
        }
    }

    public void setParentClickView(View v) {
        // Must be set before startAnimation for the disable and re-enable to apply to that run.
        parentClickView = v;
    }
}
