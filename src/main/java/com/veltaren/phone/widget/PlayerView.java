/*
 * Plays a video in a VideoView with translucent top and bottom bars drawn over it, all built in
 * code. start, pause, onPrepared and onCompletion keep the prepared, startPending, playStarted and
 * playing flags and the play button icon in step. While playing, a self-rescheduling runnable
 * refreshes the seek bar, whose max is the duration, so every progress value is in milliseconds.
 * Touches on the picture either seek by a horizontal drag or toggle the bars on a tap. Once bound
 * to a lifecycle owner, the view saves its position on pause, restores it on resume and stops
 * playback on destroy.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.veltaren.phone.R;

import java.util.Locale;

/**
 * 视频播放控件：VideoView 加上顶部栏（返回、标题）和底部栏（播放 / 暂停、进度条、时间）。
 * 点击画面显示或隐藏两栏；开启手势后左右滑动调整进度，滑过整个宽度对应整段视频
 */
public class PlayerView extends FrameLayout implements LifecycleEventObserver,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    /** 播放中刷新进度的间隔 */
    private static final int REFRESH_INTERVAL = 1000;

    private final VideoView videoView;
    private final LinearLayout topLayout;
    private final TextView titleView;
    private final LinearLayout bottomLayout;
    private final ImageView playView;
    private final TextView playTimeView;
    private final SeekBar progressView;
    private final TextView totalTimeView;
    /**
     * Pixels a finger must travel before a move counts as a drag; anything shorter still ends as a
     * tap.
     */
    private final int touchSlop;

    private OnPlayListener listener;
    private boolean gestureEnabled;

    /** 当前视频已准备好 */
    private boolean prepared;
    /** 准备好后开始播放 */
    private boolean startPending;
    /** 已回调过 onPlayStart */
    private boolean playStarted;
    /** 处于播放状态（已开始且没有暂停或结束） */
    private boolean playing;

    /** 宿主暂停时的进度和播放状态，恢复时接着播放 */
    private int pausedProgress;
    /**
     * Cleared once ON_RESUME has acted on it, so a later resume without a new pause does not start
     * playback again.
     */
    private boolean pausedWhilePlaying;

    /**
     * Drags are measured from the touch-down point and position, not from the previous move, so
     * moving back to the start returns to downProgress.
     */
    private float downX;
    private int downProgress;
    /**
     * Set once the slop is passed and kept until the next down, so ACTION_UP does not also toggle
     * the bars.
     */
    private boolean dragging;

    /**
     * A single copy is kept in the queue: start removes it before posting, and pause, completion,
     * destroy and seek-bar tracking remove it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 宿主回到前台后 VideoView 会重新准备，这期间不回调进度
            if (videoView.isPlaying()) {
                updateProgress();
                if (listener != null) {
                    listener.onPlayProgress(PlayerView.this);
                }
            }
            // The loop follows the playing flag rather than isPlaying, so it survives the gap
            // while VideoView prepares again.
            if (playing) {
                postDelayed(this, REFRESH_INTERVAL);
            }
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * FrameLayout draws children in the order they are added, so the video goes first and both
     * bars draw over it.
     */
    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_12);
        // ARGB black with 0x66 alpha, so the video stays visible through the bars.
        int barColor = 0x66000000;

        videoView = new VideoView(context);
        // These callbacks set prepared and the seek bar's max, which start and the drag gesture
        // depend on.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // 顶部栏：返回 + 标题
        topLayout = new LinearLayout(context);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        topLayout.setBackgroundColor(barColor);
        topLayout.setPadding(padding, padding, padding, padding);
        ImageView backView = new ImageView(context);
        backView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        backView.setColorFilter(Color.WHITE);
        backView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickBack(PlayerView.this);
            }
        });
        topLayout.addView(backView);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setPadding(padding, 0, 0, 0);
        // Width 0 with weight 1 gives the title all the space left after the back icon.
        topLayout.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // 底部栏：播放 / 暂停 + 已播时间 + 进度条 + 总时长
        bottomLayout = new LinearLayout(context);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setBackgroundColor(barColor);
        bottomLayout.setPadding(padding, padding, padding, padding);
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        // Chooses by the playing flag; before preparation start only records a pending start and
        // playing stays false.
        playView.setOnClickListener(v -> {
            if (playing) {
                pause();
            } else {
                start();
            }
        });
        bottomLayout.addView(playView);
        playTimeView = new TextView(context);
        playTimeView.setTextColor(Color.WHITE);
        playTimeView.setText(formatTime(0));
        bottomLayout.addView(playTimeView);
        progressView = new SeekBar(context);
        progressView.setOnSeekBarChangeListener(this);
        // The same weight rule lets the seek bar fill the space between the two time labels.
        bottomLayout.addView(progressView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeView = new TextView(context);
        totalTimeView.setTextColor(Color.WHITE);
        totalTimeView.setText(formatTime(0));
        bottomLayout.addView(totalTimeView);
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * 跟随宿主的生命周期暂停、恢复和释放播放器
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        // From here on onStateChanged receives the owner's events; ON_DESTROY removes the observer
        // again.
        owner.getLifecycle().addObserver(this);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setVideoTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 设置视频的文件路径或网址
     */
    public void setVideoSource(String source) {
        // A new source waits for its own onPrepared and gets its own onPlayStart callback.
        prepared = false;
        playStarted = false;
        videoView.setVideoPath(source);
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /**
     * 开始播放；视频还没准备好时，准备好后再开始
     */
    public void start() {
        // onPrepared sees startPending and calls start again once the video is ready.
        if (!prepared) {
            startPending = true;
            return;
        }
        videoView.start();
        playing = true;
        playView.setImageResource(android.R.drawable.ic_media_pause);
        // Removing before posting keeps a second refresh loop from starting when start is called
        // while already playing.
        removeCallbacks(refreshRunnable);
        post(refreshRunnable);
        // Only setVideoSource resets playStarted, so pausing, resuming or replaying after
        // completion does not fire onPlayStart again.
        if (!playStarted) {
            playStarted = true;
            if (listener != null) {
                listener.onPlayStart(this);
            }
        }
    }

    private void pause() {
        videoView.pause();
        playing = false;
        playView.setImageResource(android.R.drawable.ic_media_play);
        removeCallbacks(refreshRunnable);
    }

    /**
     * 跳到给定的进度（毫秒）
     */
    public void setProgress(int progress) {
        // Updates the bar and label at once instead of waiting for the next refresh;
        // setProgress(65000) shows "01:05".
        videoView.seekTo(progress);
        progressView.setProgress(progress);
        playTimeView.setText(formatTime(progress));
    }

    /**
     * 当前进度（毫秒）
     */
    public int getProgress() {
        // Read from the player, not the seek bar, so it is correct during a bar drag that has not
        // been committed yet.
        return videoView.getCurrentPosition();
    }

    private void updateProgress() {
        int progress = videoView.getCurrentPosition();
        progressView.setProgress(progress);
        playTimeView.setText(formatTime(progress));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // With a 90500 ms video the max becomes 90500 and the total label reads "01:30".
        int duration = videoView.getDuration();
        progressView.setMax(duration);
        totalTimeView.setText(formatTime(duration));
        // Shows the position right away, for example one restored by a seek on resume.
        updateProgress();
        if (startPending) {
            startPending = false;
            // prepared is already true, so this call really starts playback.
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        playView.setImageResource(android.R.drawable.ic_media_play);
        removeCallbacks(refreshRunnable);
        // Snaps to the end, because the last refresh may have run up to a second before
        // completion.
        progressView.setProgress(progressView.getMax());
        playTimeView.setText(formatTime(progressView.getMax()));
        if (listener != null) {
            listener.onPlayEnd(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags need this; setProgress and updateProgress set the label themselves.
        if (fromUser) {
            playTimeView.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refresh so it cannot move the thumb under the user's finger.
        removeCallbacks(refreshRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens only on release; the loop restarts only when playing, so a paused video
        // keeps the chosen time on screen.
        videoView.seekTo(seekBar.getProgress());
        if (playing) {
            post(refreshRunnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downProgress = getProgress();
                dragging = false;
                // Taking the down event makes the following move and up events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Needs prepared because the duration is used; once dragging starts, small moves
                // back inside the slop keep seeking.
                if (gestureEnabled && prepared && (dragging || Math.abs(dx) > touchSlop)) {
                    dragging = true;
                    int duration = videoView.getDuration();
                    // Full width maps to the full duration: width 1080, duration 600000 ms and dx
                    // 270 add 150000 ms, then the result is clamped to 0..duration.
                    int progress = downProgress + (int) (dx / getWidth() * duration);
                    setProgress(Math.max(0, Math.min(duration, progress)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // 点击画面显示或隐藏两栏
                    int visibility = topLayout.getVisibility() == VISIBLE ? GONE : VISIBLE;
                    topLayout.setVisibility(visibility);
                    bottomLayout.setVisibility(visibility);
                }
                return true;
            default:
                // Other actions, such as cancel, are left to FrameLayout.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_PAUSE:
                // 画面在后台时 VideoView 会释放播放器，这里记下进度
                pausedProgress = getProgress();
                pausedWhilePlaying = playing;
                pause();
                break;
            case ON_RESUME:
                // Zero means there is nothing to restore, so no seek happens.
                if (pausedProgress > 0) {
                    setProgress(pausedProgress);
                }
                if (pausedWhilePlaying) {
                    pausedWhilePlaying = false;
                    // If the video is being prepared again, start only sets startPending and
                    // onPrepared finishes the job.
                    start();
                }
                break;
            case ON_DESTROY:
                // The observer is removed first so no further events arrive; the refresh is
                // stopped before the player is released.
                source.getLifecycle().removeObserver(this);
                playing = false;
                removeCallbacks(refreshRunnable);
                videoView.stopPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * 毫秒格式化为 分:秒，满一小时为 时:分:秒
     */
    public static String formatTime(int time) {
        // Integer division truncates: 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds 5
        // and "01:02:05"; 65000 gives "01:05".
        int seconds = time / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * 播放回调
     */
    public interface OnPlayListener {

        /**
         * 点击了返回
         */
        void onClickBack(PlayerView view);

        /**
         * 开始播放（每个视频只回调一次）
         */
        void onPlayStart(PlayerView view);

        /**
         * 播放进度改变
         */
        void onPlayProgress(PlayerView view);

        /**
         * 播放结束
         */
        void onPlayEnd(PlayerView view);
    }
}
