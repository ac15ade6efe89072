/*
 * Plays a bundled intro video full screen on a SurfaceView. Once playback passes 8 seconds, it
 * animates a hint line and a congratulations text into place and then enables the start button. A
 * repeating ticker polls the MediaPlayer position. The surface callbacks own the player: they
 * create it when the surface appears and release it when the surface goes, and needsSeek tells a
 * later player to jump ahead. layoutCongratsLines builds one TextView per text line up front,
 * animateLines slides them in one after another, and pressing start sets the chosen house as
 * default on the server and, on success, switches to it and loads it.
 */
package com.veltaren.phone.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import com.hjq.base.DisplayUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import app.scene.support.TextLayoutUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TransferAnimationActivity extends AppActivity {
    /**
     * Reschedules itself before doing any work, so it keeps firing every TICK_MS until
     * onCompletion removes it. transitionStarted limits the transition to the first tick that sees
     * the position past 8000 ms. The null check covers ticks that land after surfaceDestroyed has
     * released and cleared the player.
     */
    private final Runnable playbackTicker = new Runnable() {
        @Override
        public void run() {
            postDelayed(this, TICK_MS);
            if (!transitionStarted && mediaPlayer != null &&
                    mediaPlayer.getCurrentPosition() > 8000) {
                transitionStarted = true;
                AnimatorSet mAnimatorSet = new AnimatorSet();
                mAnimatorSet.setInterpolator(new LinearInterpolator());
                mAnimatorSet.setDuration(650);
                // The hint slides from fadeStartY to bottomY while fading in over 650 ms.
                mAnimatorSet.playTogether(ObjectAnimator.ofFloat(hintView, "translationY", fadeStartY, bottomY),
                        ObjectAnimator.ofFloat(hintView, "alpha", 0, 1));
                mAnimatorSet.start();
                // When congratulation lines exist they take over, and the last line's animation
                // enables the button; otherwise the button waits for the hint animation to end.
                if (!TextUtils.isEmpty(congratsView.getText())) {
                    animateLines();
                } else {
                    mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startButton.setEnabled(true);
                        }
                    });
                }
            }
        }
    };
    private MediaPlayer mediaPlayer;
    private TextView hintView, congratsView;
    private ConstraintLayout contentLayout;
    private View startButton;
    /**
     * needsSeek is set when the surface is destroyed so the next prepared player jumps ahead;
     * transitionStarted makes the text animation run only once.
     */
    private boolean needsSeek = false, transitionStarted = false;
    private static final int TICK_MS = 990;
    private String videoUri, congratsText;
    /**
     * lineIndex is the next entry of lineViews to animate; it goes back to 0 after the last entry.
     */
    private List<TextView> lineViews;
    private int lineIndex = 0, lineSpacing, linePadding;
    /**
     * fadeStartY is the shared start position for the hint and every line; layoutCongratsLines
     * recomputes it from the line count.
     */
    private float fadeStartY, bottomY, lineStartY;
    private SurfaceView surfaceView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_animation;
    }

    @Override
    public boolean isStatusBarDarkFont() {
        return false;
    }

    @Override
    public void initView() {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        contentLayout = findViewById(R.id.content_view);
        hintView = findViewById(R.id.tv_hint1);
        congratsView = findViewById(R.id.tv_congratulations1);
        surfaceView = findViewById(R.id.surface_view);
        startButton = findViewById(R.id.btn_start);
        // Stays disabled until the entry animation finishes, so the button can't be used while
        // text is still moving in.
        startButton.setEnabled(false);
        setOnClickListener(R.id.btn_start);
        //多行文本布局
        congratsText = getString("congratulations");
        fadeStartY = getResources().getDimension(R.dimen.dp_195);
        bottomY = getResources().getDimension(R.dimen.dp_88);
        lineStartY = getResources().getDimension(R.dimen.dp_125);
        linePadding = getResources().getDimensionPixelSize(R.dimen.dp_18);
        lineSpacing = getResources().getDimensionPixelSize(R.dimen.dp_20);
        //默认第一行占满，多出的文本显示在第二行
        //              height   lineHeight
        //hintView       195       20
        //congratsView    88       20
        //第一行:125 第二行：145
        //需要衍生出新的行显示多出的字符
        videoUri = "android.resource://" + getPackageName() + "/" + R.raw.start;
        // The player follows the surface lifetime: one is created only when none exists, given
        // this holder as its display and prepared asynchronously, so onPrepared decides between
        // seeking and first-time playback.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(TransferAnimationActivity.this, Uri.parse(videoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (!mediaPlayer.isPlaying()) {
                                //界面重新显示时直接跳到10秒处
                                if (needsSeek) {
                                    needsSeek = false;
                                    // SEEK_CLOSEST, from API 26, lands on the exact frame; older
                                    // devices fall back to seekTo(int), which may stop at a nearby
                                    // sync frame.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        mediaPlayer.seekTo(10000, MediaPlayer.SEEK_CLOSEST);
                                    } else {
                                        mediaPlayer.seekTo(10000);
                                    }
                                } else {
                                    // First-time path: the first tick comes after half a tick (495
                                    // ms) and later ones every 990 ms, and the completion listener
                                    // stops the polling when the video ends.
                                    postDelayed(playbackTicker, TICK_MS / 2);
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            removeCallbacks(playbackTicker);
                                        }
                                    });
                                    mediaPlayer.start();
                                }
                            }
                        }
                    });
                    mediaPlayer.setDisplay(holder);
                    mediaPlayer.prepareAsync();
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    // Releasing here frees the player whenever the surface goes away, and
                    // needsSeek makes the player built in the next surfaceCreated skip to 10 s.
                    needsSeek = true;
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        layoutCongratsLines();
    }

    /**
     * Splits congratsText to fit the screen width and returns without building lineViews when the
     * text is empty. The first line stays in congratsView, and each further line gets a new hidden
     * TextView styled to match, so animateLines can move each line on its own.
     */
    private void layoutCongratsLines() {
        if (TextUtils.isEmpty(congratsText)) {
            return;
        }
        congratsView.setText(congratsText);
        String[] lines = TextLayoutUtils.splitLines(congratsView, DisplayUtils.getScreenWidth(getContext()));
        congratsView.setText(lines[0]);
        lineViews = new ArrayList<>();
        lineViews.add(congratsView);
        for (int i = 1; i < lines.length; i++) {
            TextView lineView = new TextView(getContext());
            lineView.setPadding(linePadding, 0, linePadding, 0);
            lineView.setTextColor(Color.WHITE);
            lineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            lineView.setAlpha(0f);
            lineView.setGravity(Gravity.CENTER_HORIZONTAL);
            lineView.setText(lines[i]);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //不能忽略
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            // Inserting at i + 2 puts each new line right after the previous one among the
            // layout's children. The parent constraints make translationY count from the layout's
            // top.
            contentLayout.addView(lineView, i + 2, params);
            lineViews.add(lineView);
        }
        // bottomY cancels out, leaving lineStartY + dp_30 + lineSpacing × line count. With three
        // lines the last target is lineStartY + 2 × lineSpacing, so the shared start sits one
        // spacing plus dp_30 past it.
        fadeStartY = bottomY + (lineStartY - bottomY) + getResources().getDimensionPixelSize(R.dimen.dp_30)
                + lineSpacing * lines.length;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // The house serial number is read by key through getString; the token stays null
                // when no login bean is held.
                String houseSerialNo = getString("houseSerialNo");
                String token = null;
                if (AppApplication.getInstance().getLoginBean() != null) {
                    token = AppApplication.getInstance().getLoginBean().getToken();
                }
                // onStart and onEnd bracket the request with the wait dialog, so the dialog is
                // hidden after both success and failure.
                LLHttpManager.editDefaultHouse(this, token, houseSerialNo, new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onStart(Call call) {
                        showWaitDialog();
                    }

                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // Only the serial number is filled in before switchHouse; loadHouse then
                        // runs with the init_house_info string.
                        HouseBean houseBean = new HouseBean();
                        houseBean.setHouseSerialNo(houseSerialNo);
                        AppApplication.getInstance().switchHouse(houseBean);
                        AppApplication.getInstance().loadHouse((AppActivity) getActivity(),
                                TransferAnimationActivity.this.getString(R.string.init_house_info));
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(e.getMessage());
                    }

                    @Override
                    public void onEnd(Call call) {
                        hideWaitDialog();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Back is swallowed without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void animateLines() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView lineView = lineViews.get(lineIndex);
                //AnimatorSet可以多个动画一起执行，可控制顺序执行
                AnimatorSet mAnimatorSet = new AnimatorSet();
                mAnimatorSet.setInterpolator(new LinearInterpolator());
                mAnimatorSet.setDuration(500 + lineIndex * 100);
                mAnimatorSet.playTogether(ObjectAnimator.ofFloat(lineView, "translationY",
                        fadeStartY, lineStartY + lineIndex * lineSpacing),
                        ObjectAnimator.ofFloat(lineView, "alpha", 0, 1));
                mAnimatorSet.start();
                lineIndex++;
                // The chain stops at the end of lineViews or at the first empty line. Only the
                // last animation started gets the listener that enables the button, and lineIndex
                // is reset for a later run.
                if (lineIndex < lineViews.size() && !TextUtils.isEmpty(lineViews.get(lineIndex).getText())) {
                    animateLines();
                } else {
                    lineIndex = 0;
                    mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startButton.setEnabled(true);
                        }
                    });

                }
            }
        }, 300);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same fade pair on exit as initView does on entry.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
