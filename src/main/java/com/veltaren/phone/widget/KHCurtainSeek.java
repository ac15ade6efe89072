/*
 * Draws a two-sided curtain seek bar: a left and a right clipped drawable grow from the edges
 * toward the middle as progress rises, with a thumb at each inner edge, a rounded strip on top and
 * a percentage label below. onMeasure derives the track rectangles and trackLength, which onDraw,
 * the touch handlers and trackToProgress all rely on, so it must run before drawing or touch.
 * Pressing down on either curtain starts a drag one posted message later. Moving then adjusts
 * progress from the down snapshot, and a short tap jumps to the tapped spot. Listeners hear seek
 * start, progress changes and seek end.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class KHCurtainSeek extends View {
    private Drawable leftThumb;
    private Drawable rightThumb;
    private ClipDrawable leftClipDrawable;
    private ClipDrawable rightClipDrawable;
    private Drawable trackDrawable;
    private RectF backgroundRect;
    private Rect progressRect;
    public Rect viewBounds;
    private Rect leftTrackRect;
    private Rect rightTrackRect;
    private Rect leftHandleRect;
    private Rect rightHandleRect;
    /**
     * Snapshot taken at ACTION_DOWN by recordTouch; drags are measured from it, not from the
     * previous move event.
     */
    public TouchState touchState;

    private Paint backgroundPaint;
    private Paint textPaint;
    private int textColor;
    private float textSize;

    private int trackHeight;
    private int trackBottomInset;
    private int minCurtainWidth;
    private int trackCenterX;
    /**
     * Pixels a curtain can grow beyond minCurtainWidth; maxProgress maps onto exactly this span,
     * e.g. width 400 px at 1 px per dp gives 200 - 29 - 12 = 159.
     */
    public int trackLength;
    private int cornerRadius;
    private int bottomPadding;
    private int leftPadding;
    private int topPadding;
    private int rightPadding;

    // 0: none, 1: left curtain, 2: right curtain
    private int touchZone;
    public int maxProgress = 100;
    public int progress = 0;
    public int clickSlop;
    public final int minProgress;

    /**
     * When true the label shows the not_set string instead of a percentage; any drag or finished
     * touch clears it.
     */
    private boolean notSet;
    /**
     * Set by the Runnable posted from resolveTouchZone; ACTION_MOVE is ignored until then and
     * ACTION_UP resets it.
     */
    private boolean dragging;

    public ProgressListener changeListener;

    public interface ProgressListener {
        void onSeekStart();

        void onSeekEnd(int progress);

        void onProgressChanged(int newProgress);
    }

    public class TouchState {
        public int downProgress;
        public long downTime;
        public float downX;
        public float downY;
    }

    public KHCurtainSeek(Context context) {
        this(context, null);
    }

    public KHCurtainSeek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KHCurtainSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KHCurtainSeek(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        minProgress = 0;
        touchState = new TouchState();
        loadAttributes(context, attrs);
    }


    public void loadAttributes(Context context, AttributeSet attrs) {
        // The numeric indices read below are positions within the KHCurtainSeek styleable array,
        // so they must follow its attribute order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KHCurtainSeek);
        // drawables and text color from styleable attributes
        leftClipDrawable = (ClipDrawable) array.getDrawable(2);
        // Both curtain drawables are cast to ClipDrawable, so any other drawable type throws
        // ClassCastException, and an absent attribute leaves null, which fails at
        // getIntrinsicHeight below.
        rightClipDrawable = (ClipDrawable) array.getDrawable(5);
        leftThumb = array.getDrawable(1);
        trackDrawable = array.getDrawable(0);
        rightThumb = array.getDrawable(4);
        // Text color falls back to the app theme's secondaryColor6 when the attribute is absent.
        textColor = array.getColor(3, AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
        textSize = dpToPx(16);
        array.recycle();

        viewBounds = new Rect();
        cornerRadius = dpToPx(20);
        bottomPadding = dpToPx(48);
        leftPadding = dpToPx(12);
        topPadding = dpToPx(8);
        rightPadding = dpToPx(12);
        // Track height is the taller of the two curtain drawables so neither is cut vertically.
        trackHeight = Math.max(leftClipDrawable.getIntrinsicHeight(), rightClipDrawable.getIntrinsicHeight());
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        backgroundRect = new RectF();
        progressRect = new Rect();
        trackBottomInset = dpToPx(8);
        leftHandleRect = new Rect();
        rightHandleRect = new Rect();
        minCurtainWidth = dpToPx(29);
        clickSlop = dpToPx(3);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // Width comes from the parent's spec, but height is forced to the track plus top and
        // bottom padding, leaving the bottom 48 dp for the label.
        int h = trackHeight + topPadding + bottomPadding;
        viewBounds.left = 0;
        viewBounds.top = 0;
        viewBounds.right = w;
        viewBounds.bottom = h;
        setMeasuredDimension(w, h);

        // Everything below is recomputed on each measure pass, so a width change resizes both
        // tracks; the left track spans leftPadding to trackCenterX (half the width minus
        // startOffset, rounded) and the right track mirrors it from the right edge.
        trackCenterX = (int) (viewBounds.width() / 2f - startOffset + .5f);
        trackLength = trackCenterX - minCurtainWidth - leftPadding;
        leftTrackRect = new Rect(leftPadding, topPadding, trackCenterX, topPadding + trackHeight);
        rightTrackRect = new Rect(viewBounds.width() - trackCenterX, topPadding, viewBounds.width() - rightPadding, topPadding + trackHeight);
        leftClipDrawable.setBounds(leftTrackRect);
        rightClipDrawable.setBounds(rightTrackRect);
        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = w;
        // The rounded background only covers a strip cornerRadius high at the top of the view.
        backgroundRect.bottom = cornerRadius;
        progressRect.left = leftTrackRect.left;
        progressRect.top = leftTrackRect.top;
        progressRect.right = rightTrackRect.right;
        // progressRect runs from the left track start to the right track end and stops
        // trackBottomInset above the track bottom; onDraw uses it as the track background bounds.
        progressRect.bottom = leftTrackRect.bottom - trackBottomInset;

        // Initial thumb bounds center each thumb horizontally on its track's inner end and
        // vertically within a band one track height tall measured from the view top.
        leftHandleRect.left = leftTrackRect.right - leftThumb.getIntrinsicWidth() / 2;
        leftHandleRect.top = (int) ((leftTrackRect.height() - leftThumb.getIntrinsicHeight()) / 2f);
        leftHandleRect.right = leftTrackRect.right + leftThumb.getIntrinsicWidth() / 2;
        leftHandleRect.bottom = (int) ((leftTrackRect.height() + leftThumb.getIntrinsicHeight()) / 2f);
        rightHandleRect.left = rightTrackRect.left - rightThumb.getIntrinsicWidth() / 2;
        rightHandleRect.top = (int) ((rightTrackRect.height() - rightThumb.getIntrinsicHeight()) / 2f);
        rightHandleRect.right = rightTrackRect.left + rightThumb.getIntrinsicWidth() / 2;
        rightHandleRect.bottom = (int) ((rightTrackRect.height() + rightThumb.getIntrinsicHeight()) / 2f);
        leftThumb.setBounds(leftHandleRect);
        rightThumb.setBounds(rightHandleRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // draw track bg
        trackDrawable.setBounds(progressRect);
        trackDrawable.draw(canvas);
        // draw curtain
        float curtainWidth = getCurrentCurtainWidth();
        // ClipDrawable levels run 0 to 10000, so the shown fraction is scaled by 10000; e.g.
        // progress 50 of 100 with trackLength 159 gives 29 + 79.5 = 108.5 px of a 188 px track,
        // level 5771.
        float curtainLevel = curtainWidth / leftTrackRect.width();
        leftClipDrawable.setLevel((int) (curtainLevel * 10000f));
        rightClipDrawable.setLevel((int) (10000f * curtainLevel));
        leftClipDrawable.draw(canvas);
        rightClipDrawable.draw(canvas);

        // draw thumb
        if (curtainWidth <= leftTrackRect.width()) {
            leftHandleRect.left = (int) (leftPadding + curtainWidth - leftThumb.getIntrinsicWidth() / 2);
            leftHandleRect.right = (int) (leftPadding + curtainWidth + leftThumb.getIntrinsicWidth() / 2);
            rightHandleRect.left = (int) (viewBounds.width() - curtainWidth - rightPadding) - rightThumb.getIntrinsicWidth() / 2;
            rightHandleRect.right = (int) (viewBounds.width() - curtainWidth - rightPadding) + rightThumb.getIntrinsicWidth() / 2;
            leftThumb.setBounds(leftHandleRect);
            rightThumb.setBounds(rightHandleRect);
            leftThumb.draw(canvas);
            rightThumb.draw(canvas);
        }
        // draw rounded background
        backgroundPaint.setColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        backgroundPaint.setShadowLayer(0, 0, 0, 0);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        String progress;
        if (notSet) {
            progress = getResources().getString(R.string.not_set);
        } else {
            // The label shows 100 minus progress, not a fraction of maxProgress; e.g. progress 30
            // draws 70%.
            progress = (100 - this.progress) + "%";
        }
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(progress);
        // Text is centered horizontally with its font-metrics bottom sitting on the view's bottom
        // edge.
        int textX = (int) (getWidth() - textWidth) / 2;
        textPaint.setColor(textColor);
        canvas.drawText(progress, textX, getHeight() - textPaint.getFontMetrics().bottom, textPaint);
    }

    private int startOffset;

    /**
     * Clears notSet and clamps to 0..maxProgress before redrawing; the listener is not notified.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        notSet = false;
        clampProgress();
        invalidate();
    }

    /**
     * Resets progress to 0 for either flag value.
     */
    public void setNotSet(boolean notSet) {
        this.notSet = notSet;
        progress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views still consume events, but nothing changes.
        if (!isEnabled()) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouch(event);
                resolveTouchZone(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float lastX = event.getX();
                float lastY = event.getY();
                // Returns interception control to the parent, which ACTION_MOVE took away while
                // dragging.
                getParent().requestDisallowInterceptTouchEvent(false);
                // onSeekEnd fires here only for an active drag; a release that also falls within
                // clickSlop then runs seekToEvent, which reports onSeekEnd again.
                if (changeListener != null && dragging) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    changeListener.onSeekEnd(progress);
                }
                // Straight-line distance from the down point; within clickSlop (3 dp) the gesture
                // counts as a tap and jumps to the touch position, whether or not it started on a
                // curtain.
                float distance = (float) Math.sqrt((Math.pow(Math.abs(lastX - touchState.downX), 2) + Math.pow(Math.abs(lastY - touchState.downY), 2)));
                if (distance <= clickSlop) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    seekToEvent(event);
                    invalidate();
                }
                dragging = false;
                touchZone = 0;
                // Any completed touch clears notSet, even one that left progress unchanged.
                notSet = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragToEvent(event);
                }
                break;
        }
        return true;
    }

    private void seekToEvent(MotionEvent event) {
        int trackX;
        // Taps on the left half measure from the left curtain's minimum edge and taps on the right
        // half are mirrored from the right edge, so equal distances give equal progress.
        if (event.getX() <= viewBounds.width() / 2f) {
            trackX = (int) (event.getX() - leftPadding - minCurtainWidth);
        } else {
            trackX = (int) (viewBounds.width() - event.getX() - rightPadding - minCurtainWidth);
        }
        // Taps inside the minimum curtain width clamp to 0 rather than going negative.
        trackX = trackX < 0 ? 0 : trackX;
        this.progress = (int) trackToProgress(trackX);
        // Snaps near the ends: below 5% becomes 0 and above 90% becomes maxProgress; e.g. width
        // 400 px, tap at x 45 gives trackX 4, progress 2, snapped to 0.
        if (progress < maxProgress * 0.05f) {
            progress = 0;
        }
        if (progress > maxProgress * 0.9f) {
            progress = maxProgress;
        }

        if (changeListener != null) {
            changeListener.onProgressChanged(this.progress);
            changeListener.onSeekEnd(this.progress);
        }
    }

    private void dragToEvent(MotionEvent event) {
        float lastX = event.getX();
        // The delta is taken from the down position and added to the progress at down, so
        // truncation does not accumulate across move events.
        int trackDeltaX = (int) (lastX - touchState.downX);
        // The right curtain grows leftward, so its delta is negated and moving toward the center
        // raises progress on either side.
        trackDeltaX = touchZone == 2 ? -trackDeltaX : trackDeltaX;
        // E.g. downProgress 20 and a 40 px drag with trackLength 159 gives 20 + 25 = 45.
        progress = touchState.downProgress + (int) trackToProgress(trackDeltaX);
        clampProgress();
        if (changeListener != null) {
            changeListener.onProgressChanged(this.progress);
        }
        notSet = false;
        invalidate();
    }


    private void resolveTouchZone(boolean isAllProgress) {
        if (isAllProgress) {
            float curtainWidth = getCurrentCurtainWidth();
            // Left zone: the down point lies between the track start and the current curtain edge
            // within the track's height, or inside the left thumb bounds; this test runs first, so
            // it wins where both zones match.
            if ((touchState.downX >= leftTrackRect.left && touchState.downX <= leftPadding + curtainWidth && touchState.downY >= leftTrackRect.top && touchState.downY <= leftTrackRect.bottom) ||
                    leftHandleRect.contains((int) touchState.downX, (int) touchState.downY)) {
                touchZone = 1;
            } else if ((touchState.downX >= (getWidth() - curtainWidth - rightPadding) && touchState.downX <= rightTrackRect.right &&
                    touchState.downY >= rightTrackRect.top && touchState.downY <= rightTrackRect.bottom) || rightHandleRect.contains((int) touchState.downX, (int) touchState.downY)) {
                touchZone = 2;
            } else {
                touchZone = 0;
            }
            if (touchZone > 0) {
                // Dragging starts one message later; the Runnable rechecks touchZone, which
                // ACTION_UP resets to 0, so a release handled first prevents onSeekStart.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (touchZone > 0) {
                            dragging = true;
                            if (changeListener != null) {
                                changeListener.onSeekStart();
                            }
                        } else {
                            dragging = false;
                        }
                    }
                }, 0);
            }
        }
    }

    private float getCurrentCurtainWidth() {
        // Maps progress to pixels: minCurtainWidth plus the progress ratio of trackLength.
        return minCurtainWidth + getRatio() * trackLength;
    }

    public float getRatio() {
        // Fraction of maxProgress, e.g. 25 of 100 gives 0.25; values outside 0..maxProgress are
        // not bounded here.
        return progress * 1f / (float) maxProgress;
    }

    public float trackToProgress(int trackDeltaX) {
        // Inverse of the width mapping for a pixel delta, e.g. 159 px gives 100; negative deltas
        // give negative progress.
        return ((trackDeltaX * 1f / (float) trackLength) * maxProgress);
    }

    public void recordTouch(MotionEvent event) {
        touchState.downProgress = progress;
        touchState.downTime = event.getEventTime();
        touchState.downX = event.getX();
        touchState.downY = event.getY();
    }

    public void clampProgress() {
        // Caps at maxProgress, then floors at 0.
        this.progress = this.progress >= maxProgress ? maxProgress : this.progress;
        this.progress = progress <= 0 ? 0 : progress;
    }


    public void setOnChangeListener(ProgressListener onChangeListener) {
        this.changeListener = onChangeListener;
    }


    public int dpToPx(float px) {
        // Multiplies the given dp count by the pixel size of the dp_1 dimension resource and
        // truncates toward zero.
        return (int) (px * getResources().getDimension(R.dimen.dp_1));
    }
}
