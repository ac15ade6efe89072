/*
 * Shows a full-screen video player configured by a Parcelable Builder that travels as the
 * parameters extra. launch picks VideoPlayActivity or its Landscape or Portrait subclass from the
 * builder's orientation. initData reads the builder back and sets up the PlayerView. The player
 * callbacks use it to seek on start, to replay or finish at the end, and to record the current
 * position. Progress is written into the builder and the builder is saved in instance state, so a
 * recreated activity keeps the last position.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.widget.PlayerView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;

/**
 * 视频播放界面
 */

public class VideoPlayActivity extends AppActivity implements PlayerView.OnPlayListener {
    public final static String EXTRA_PARAMETERS = "parameters";
    private PlayerView playerView;
    /**
     * Set in initData and replaced by onRestoreInstanceState; the player callbacks read it, and
     * onPlayProgress updates it.
     */
    private Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window is already full screen when the base class sets
        // up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Collects playback options through chained setters; the private getters are read only by the
     * enclosing activity. Defaults are gestures on, autoplay on, finish on completion, no replay
     * and progress 0.
     */
    public static final class Builder implements Parcelable {
        private String source, title;
        private int progress, orientation;
        private boolean gestureEnabled = true, replayOnComplete = false, autoPlay = true, finishOnComplete = true;

        public Builder() {
            // UNSPECIFIED matches neither orientation case, so launch() opens this class.
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, with each boolean stored as
         * one byte, so changing one side without the other shifts every later value. The
         * orientation read replaces the default set just before it.
         */
        public Builder(Parcel in) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            source = in.readString();
            title = in.readString();
            orientation = in.readInt();
            progress = in.readInt();
            gestureEnabled = (in.readByte() != 0);
            replayOnComplete = (in.readByte() != 0);
            autoPlay = (in.readByte() != 0);
            finishOnComplete = (in.readByte() != 0);
        }

        /**
         * Uses the file name as the title only when none is set yet: for /x/clip.mp4 with no
         * title, the title becomes clip.mp4, while an earlier setTitle is kept.
         */
        public Builder setSourceFile(File file) {
            this.source = file.getPath();
            if (title == null) {
                title = file.getName();
            }
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        private String getSource() {
            return source;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        private String getTitle() {
            return title;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        private int getProgress() {
            return progress;
        }

        public Builder setGestureEnabled(boolean gestureEnabled) {
            this.gestureEnabled = gestureEnabled;
            return this;
        }

        private boolean isGestureEnabled() {
            return gestureEnabled;
        }

        public Builder setReplayOnComplete(boolean replayOnComplete) {
            this.replayOnComplete = replayOnComplete;
            return this;
        }

        private boolean isReplayOnComplete() {
            return replayOnComplete;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public Builder setFinishOnComplete(boolean finishOnComplete) {
            this.finishOnComplete = finishOnComplete;
            return this;
        }

        private boolean isFinishOnComplete() {
            return finishOnComplete;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Orientation selects the activity class, and any other value opens the base class. A
         * non-Activity context has no task to join, so NEW_TASK is added for startActivity to
         * succeed.
         */
        public void launch(Context context) {
            Intent it = new Intent();
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: {
                    it.setClass(context, Landscape.class);
                    break;
                }
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: {
                    it.setClass(context, Portrait.class);
                    break;
                }
                default: {
                    it.setClass(context, VideoPlayActivity.class);
                }
            }
            it.putExtra(EXTRA_PARAMETERS, this);
            if (!(context instanceof Activity)) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(it);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.source);
            dest.writeString(this.title);
            dest.writeInt(this.orientation);
            dest.writeInt(this.progress);
            dest.writeByte((byte) (this.gestureEnabled ? 1 : 0));
            dest.writeByte((byte) (this.replayOnComplete ? 1 : 0));
            dest.writeByte((byte) (this.autoPlay ? 1 : 0));
            dest.writeByte((byte) (this.finishOnComplete ? 1 : 0));
        }

        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }

    /**
     * Empty subclasses that serve only as separate launch targets for the two orientations.
     */
    public static final class Landscape extends VideoPlayActivity {

    }

    public static final class Portrait extends VideoPlayActivity {

    }

    @Override
    public int getLayoutId() {
        return R.layout.video_play_activity;
    }

    @Override
    public void initView() {
        this.playerView = findViewById(R.id.pv_video_play_view);
        playerView.setLifecycleOwner(VideoPlayActivity.this);
        playerView.setOnPlayListener(this);
    }

    @Override
    public void initData() {
        // The builder is required; without the extra the screen throws instead of playing nothing.
        builder = (Builder) getParcelable(EXTRA_PARAMETERS);
        if (builder == null) {
            throw new IllegalArgumentException("are you ok?");
        }
        playerView.setVideoTitle(builder.getTitle());
        playerView.setVideoSource(builder.getSource());
        playerView.setGestureEnabled(builder.isGestureEnabled());
        // Without autoplay the player is set up but waits for a start call.
        if (builder.isAutoPlay()) {
            playerView.start();
        }
    }

    @Override
    public void onClickBack(PlayerView view) {
        onBackPressed();
    }

    @Override
    public void onPlayStart(PlayerView view) {
        // A progress of 0 or less plays from the beginning; a positive value, from the intent or
        // from saved state, is applied once playback starts.
        int process = builder.getProgress();
        if (process > 0) {
            playerView.setProgress(process);
        }
    }

    @Override
    public void onPlayEnd(PlayerView view) {
        // Replay takes precedence over finishing; with both off, the activity stays open at the
        // end.
        if (builder.isReplayOnComplete()) {
            playerView.setProgress(0);
            playerView.start();
        } else if (builder.isFinishOnComplete()) {
            finish();
        }
    }

    @Override
    public void onPlayProgress(PlayerView view) {
        // Keeps the builder's progress current so onSaveInstanceState stores the latest position.
        builder.setProgress(view.getProgress());
    }

    @NonNull
    @Override
    public ImmersionBar createImmersionBar() {
        // Hides the status and navigation bars on top of the base immersion setup.
        return super.createImmersionBar().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PARAMETERS, builder);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the builder taken from the intent with the saved one, whose progress reflects
        // the last onPlayProgress.
        builder = savedInstanceState.getParcelable(EXTRA_PARAMETERS);
    }
}
