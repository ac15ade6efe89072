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

import e.h.h.b.a.f_2;
import e.h.h.d.d_2;
import e.h.j.a.c.a;
import e.h.j.a.c.c_2;
import e.h.l.l.h_2;
import e.h.l.u.e_2;
import device.storage.ThemeConfig;

/**
 * View that loads a themed image by name and plays its animation on demand; it can pause on the
 * last frame and keep a linked view disabled while playing.
 */
public class SimpleAnimationDraweeView extends SimpleDraweeView {
    private boolean canStop = false;
    private boolean autoPlay = false;
    private String sourceUrl;
    private a animatable;
    private d_2 controllerListener;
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
            e.h.h.g.a hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void setImageURI(String url) {
        // Empty or null input is ignored, so the previous image and controller stay as they are.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A new image resets both flags, so a fresh load does not autoplay or stop on its last
        // frame.
        autoPlay = false;
        canStop = false;
        String suffix;
        if (ThemeConfig.themeId == 0) {
            suffix = ".webp";
        } else if (ThemeConfig.themeId == 1
                || ThemeConfig.themeId == 2) {
            suffix = ".png";
        } else {
            suffix = "";
        }
        // Paths containing "res:/" are used unchanged; any other name is mapped to the remote
        // theme folder.
        if (url.contains("res:/")) {
            sourceUrl = url;
        } else if (url.lastIndexOf(".") > 0) {
            sourceUrl = "https://assets.example/scene/" + ThemeConfig.getThemeFolder()
                    + url.substring(0, url.lastIndexOf(".")) + suffix;
        } else {
            sourceUrl = "https://assets.example/scene/" + ThemeConfig.getThemeFolder()
                    + url + suffix;
        }


        // The listener is built once and reused across loads, so the same object fields are
        // updated each time.
        if (controllerListener == null) {
            controllerListener = new e.h.h.d.c_2<h_2>() {

                @Override
                public void c(String id, @Nullable h_2 imageInfo, @Nullable Animatable anim) {
                    if (anim != null) {
                        // The animatable is kept only after the image is ready; startAnimation
                        // before that just sets autoPlay, and playback begins here.
                        animatable = (a) anim;
                        //设置监听，然后可以开始播放动画
                        animatable.p(animationListener);
                        if (autoPlay) {
                            animatable.start();
                        }
                    }
                }
            };
        }
        e.h.l.u.d_2 lowResImageRequest = e_2
                .x(Uri.parse(sourceUrl))
                .a();
        e.h.l.u.d_2 imageRequest = e_2
                .x(Uri.parse(sourceUrl))
                .a();
        e.h.h.i.a controller = ((f_2) ((f_2) ((f_2) ((f_2) ((f_2) getControllerBuilder())
                .S(lowResImageRequest))
                .Q(imageRequest)
                .I(false))
                .L(controllerListener))
                .e(getController()))
                .a();
        setController(controller);
    }

    /**
     * 控制动画是否停止在最后一帧
     * @param stop
     */
    public void setCanStop(boolean stop) {
        Log.i("devlogdevlog", "canStop:" + stop);
        canStop = stop;
    }

    private c_2 animationListener = new c_2() {

        @Override
        public void a(a drawable) {
        }

        @Override
        public void b(a drawable) {
        }

        @Override
        public void c(a drawable) {
            autoPlay = false;
            canStop = false;
        }

        @Override
        public void d(a drawable, int frameNumber) {
            // Fires on the final frame only; with canStop set the animation halts there and the
            // linked view is enabled again.
            if ((frameNumber == drawable.f() - 1) && drawable.isRunning()) {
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
        public void e(a drawable) {
        }
    };

    /**
     * 开始动画
     */
    public void startAnimation() {
        autoPlay = true;
        if (animatable != null) {
            // The linked view stays disabled until the final-frame callback enables it, which
            // happens only when canStop is set.
            if (parentClickView != null) {
                parentClickView.setEnabled(false);
            }
            // Stopping first makes start replay the animation from the beginning rather than
            // resuming.
            animatable.stop();
            animatable.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        autoPlay = false;
        if (animatable != null) {
            animatable.stop();
        }
    }

    public void setParentClickView(View v) {
        parentClickView = v;
    }
}
