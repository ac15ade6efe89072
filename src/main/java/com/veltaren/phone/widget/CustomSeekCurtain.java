/*
 * Draws a horizontal slider whose fill grows over a background drawable as progress goes from 0 to
 * 1. The fill is one or two LayerDrawables, and progress is also kept as a rounded percentage.
 * With no right drawable, a single fill grows from the left. With one, the view is split at its
 * middle: the touched half decides whether the left fill grows rightwards or the right fill grows
 * leftwards. onMeasure sets the bounds and trackLength that onTouchEvent and onDraw divide by, so
 * progress only means something after a measure pass. A touch either drags relative to the current
 * fill or, if it barely moves, jumps to the tapped spot. SeekCurtainListener hears the drag start,
 * each change, and the end.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class CustomSeekCurtain extends View {
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private Rect rightBounds;
    private Rect leftBounds;
    private Drawable backgroundDrawable;
    /**
     * online controls both drawing and the enabled state, and isOpen picks between the theme
     * colour and a faded alpha. dragging and pressed track the current gesture; pressed turns
     * false once onDragStart has fired.
     */
    private boolean dragging, pressed, online = true, isOpen;
    public int moveThreshold, clickSlop;
    /**
     * startOffset is the fill length in pixels at touch down, so a drag adds its distance to where
     * the fill already was. trackLength is the travel distance set in onMeasure.
     */
    private float touchDownX, touchDownY, startOffset, trackLength;
    private long touchDownTime;
    private int trackPadding;
    private boolean moved;
    /**
     * When false, a closed control ignores drags, taps only report onDragEnd, and isOpen changes
     * only through setOpen. When true, isOpen follows whether progress is above 0.
     */
    private boolean canDragWhenOff = true;
    private int progressPercentage;
    private float progress;
    private float extraOffset;
    private Paint shadowPaint;
    private boolean isLeft;
    private SeekCurtainListener listener;
    private int cornerRadius;
    private int gapWidth;
    private int thumbInset;
    private float thumbHeight;
    private boolean cornersFixed;
    private boolean withTrackPadding;

    public CustomSeekCurtain(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekCurtain(Context context) {
        this(context, null);
    }

    public CustomSeekCurtain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index into the styleable array. Without attrs nothing is read,
        // which leaves the left and background drawables null and the sizes at zero. onMeasure and
        // onDraw use those drawables directly, so the view needs attributes that supply them.
        TypedArray ta = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekCurtain);
        if (ta != null) {
            leftDrawable = ta.getDrawable(1);
            cornersFixed = ta.getBoolean(2, false);
            rightDrawable = ta.getDrawable(4);
            backgroundDrawable = ta.getDrawable(5);
            thumbHeight = ta.getDimension(6, dpToPx(20));
            thumbInset = (int) ta.getDimension(3, dpToPx(4));
            withTrackPadding = ta.getBoolean(0, false);
            ta.recycle();
        }

        // Runs after the attributes are read because trackPadding depends on withTrackPadding and
        // thumbInset.
        initialize();
    }

    private void initialize() {
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(3.0f, 0.0f, 3.0f, 0x99000000);
        leftBounds = new Rect();
        rightBounds = new Rect();

        if (withTrackPadding) {
            // Extra space kept ahead of the fill's travel. With dp_1 at 3px and the default 4dp
            // inset, this is 36 + 12 = 48px.
            trackPadding = dpToPx(12) + thumbInset;
        } else {
            trackPadding = 0;
        }

        // clickSlop is the largest total movement that still counts as a tap; moveThreshold is the
        // horizontal distance a move needs before a drag starts.
        clickSlop = dpToPx(2);
        moveThreshold = dpToPx(3);
        cornerRadius = dpToPx(4);
    }

    public void setCurtainLeftDrawable(Drawable curtainLeftDrawable) {
        this.leftDrawable = curtainLeftDrawable;
    }

    public void setCurtainRightDrawable(Drawable curtainRightDrawable) {
        this.rightDrawable = curtainRightDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                pressed = true;
                if (rightDrawable == null) {
                    //认为是只有一个中间滑块
                    isLeft = true;
                } else {
                    // Rounded middle of the view. With a right drawable, a touch left of it drives
                    // the left fill and any other touch drives the right fill.
                    int middle = (int) (getWidth() / 2f + 0.5f);
                    //从中间分开，左右独立
                    isLeft = touchDownX < middle;
                    Log.i("lzzzx", "mTouchDownX:" + touchDownX);
                    Log.i("lzzzx", "isLeft:" + isLeft);
                }
                // Records the current fill length in pixels; for example, trackLength 300 and
                // progress 0.5 give 150.
                startOffset = progress * trackLength;
                moved = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float eventX = event.getX();
                float dragOffset;
                // For the right fill the sign is flipped, so moving left grows it.
                if (!isLeft) {
                    dragOffset = touchDownX - eventX;
                } else {
                    dragOffset = eventX - touchDownX;
                }
                // A drag starts only after 150ms from touch down, and only with a move of at least
                // moveThreshold or a drag already in progress; earlier moves leave dragging false.
                if ((Math.abs(eventX - touchDownX) >= moveThreshold || dragging) && System.currentTimeMillis() - touchDownTime > 150) {
                    // Stops scrolling parents from taking over the gesture once a drag is under
                    // way.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A closed control that may not be dragged rejects the move and returns false.
                    if (!canDragWhenOff) {
                        if (!isOpen) {
                            dragging = false;
                            return false;
                        }
                    }
                    // pressed is still true only on the first drag step, so onDragStart fires and
                    // the view dims to 0.8 once per gesture.
                    if (pressed) {
                        pressed = false;
                        setAlpha(0.8f);
                        if (listener != null) {
                            listener.onDragStart();
                        }
                    }
                    Log.i("luzx", "Math.abs(distance) > moveThreshold:" + Math.abs(dragOffset) + ">=" + moveThreshold);
                    moved = true;
                    // Worked case: startOffset 150 plus a move of 60 to the right, over
                    // trackLength 300, gives 210 / 300 = 0.7, reported as 70.
                    dragOffset += startOffset;
                    if (dragOffset > trackLength) {
                        dragOffset = trackLength;
                    }
                    progress = dragOffset / trackLength;
                    if (progress < 0) {
                        progress = 0;
                    }
                    // Values from 0.995 up snap to 1, so a drag almost to the end reads as full.
                    if (progress >= 0.995) {
                        progress = 1;
                    }
                    Log.i("luzx", "progress" + progress);
                    if (canDragWhenOff) {
                        if (progress > 0) {
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }
                    }
                    dragging = true;
                    // The percentage is updated before the listener call, so onProgressChanged
                    // receives the new value.
                    updatePercentage();
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(progressPercentage);
                    }
                } else {
                    dragging = false;
                }
            }
            break;
            // A cancel resets the gesture without calling onDragEnd.
            case MotionEvent.ACTION_CANCEL: {
                setAlpha(1.0f);
                pressed = false;
                dragging = false;
            }
            break;
            case MotionEvent.ACTION_UP: {
                float dragOffset = event.getX();
                float eventY = event.getY();
                // The straight-line distance from the down point, on both axes, decides between a
                // tap and a drag.
                float dragLength = (float) (Math.sqrt(Math.pow(Math.abs(dragOffset - touchDownX), 2) + Math.pow(Math.abs(eventY - touchDownY), 2)));
                if (dragLength <= clickSlop) {
                    // Tapping a closed control that may not be dragged changes nothing, but it
                    // still plays the click and reports the current percentage through onDragEnd.
                    if (!canDragWhenOff) {
                        if (!isOpen) {
                            if (listener != null) {
                                updatePercentage();
                                playSoundEffect(SoundEffectConstants.CLICK);
                                listener.onDragEnd(progressPercentage);
                            }
                            return false;
                        }
                    }
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Taps on the right fill are measured from the right edge. Example with one
                    // fill: width 320, thumbInset 10 and no padding give trackLength 310, so a tap
                    // at x 155 yields 0.5, reported as 50.
                    if (!isLeft) {
                        dragOffset = getWidth() - dragOffset;
                    }
                    // trackPadding is subtracted and the result clamped to 0 through trackLength,
                    // so a tap inside the padding gives 0 and a tap past the end gives 1.
                    dragOffset -= trackPadding;
                    if (dragOffset < 0) {
                        dragOffset = 0;
                    }
                    if (dragOffset > trackLength) {
                        dragOffset = trackLength;
                    }
                    progress = dragOffset / trackLength;
                    if (progress < 0) {
                        progress = 0;
                    }
                    if (progress >= 0.995) {
                        progress = 1;
                    }
                    Log.i("luzx", "progress" + progress);
                    if (canDragWhenOff) {
                        if (progress > 0) {
                            isOpen = true;
                        } else {
                            isOpen = false;
                        }
                    }
                    updatePercentage();
                    invalidate();
                    if (listener != null) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        listener.onDragEnd(progressPercentage);
                    }
                } else {
                    // After a real drag only onDragEnd is sent. A movement beyond clickSlop that
                    // never became a drag reports nothing.
                    if (listener != null && dragging) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                        listener.onDragEnd(progressPercentage);
                    }
                }
                setAlpha(1.0f);
                pressed = false;
                dragging = false;
            }
            break;
        }

        // The gesture is claimed on every other path, so later move and up events keep arriving.
        return true;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // The background is drawn first, and it is all that shows while offline.
        backgroundDrawable.draw(canvas);
        if (!online) {
            return;
        }
        // At 0 the first layer of each fill is made fully transparent, which hides the coloured
        // part. The other branches set alpha back to 255 before use.
        if (progressPercentage == 0) {
            Drawable drawable = leftDrawable;
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable drawable1 = layerDrawable.getDrawable(0);
                drawable1.setAlpha(0);
            }

            drawable = rightDrawable;
            if (drawable != null && drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable drawable1 = layerDrawable.getDrawable(0);
                drawable1.setAlpha(0);
            }
        } else if (progressPercentage == 100) {
            if (rightDrawable == null) {
                int i = 255;
                Drawable drawable = leftDrawable;
                if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    // From here on, the first layer must be a GradientDrawable, or the cast throws
                    // ClassCastException.
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                    gradientDrawable.setAlpha(i);
                    // A full single fill keeps all four corners rounded.
                    gradientDrawable.setCornerRadius(cornerRadius);
                    // Open uses the theme colour; closed keeps the existing colour at alpha 51 out
                    // of 255.
                    if (isOpen) {
                        int themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
                        gradientDrawable.setColor(themeColor);
                    } else {
                        gradientDrawable.setAlpha(51);
                    }
                }
            } else {
                int i = 255;
                Drawable drawable = leftDrawable;
                if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                    gradientDrawable.setAlpha(i);
                    if (isOpen) {
                        int themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
                        gradientDrawable.setColor(themeColor);
                    } else {
                        gradientDrawable.setAlpha(51);
                    }
                    if (gradientDrawable instanceof GradientDrawable) {
                        // The radii array runs top-left, top-right, bottom-right, bottom-left as
                        // x,y pairs. Only the left fill's outer corners are rounded, so its
                        // corners at the middle stay square.
                        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                    }
                }

                drawable = rightDrawable;
                if (drawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) drawable;
                    GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                    gradientDrawable.setAlpha(i);
                    if (isOpen) {
                        int themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
                        gradientDrawable.setColor(themeColor);
                    } else {
                        gradientDrawable.setAlpha(51);
                    }
                }
            }
        } else {
            int i = 255;
            Drawable drawable = leftDrawable;
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                gradientDrawable.setAlpha(i);
                if (isOpen) {
                    int themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
                    gradientDrawable.setColor(themeColor);
                } else {
                    gradientDrawable.setAlpha(51);
                }
                // When cornersFixed is set, the corner radii stay as the drawable defines them.
                if (!cornersFixed) {
                    if (rightDrawable == null) {
                        // The right corners round off only as the fill nears the right edge. Width
                        // 300, cornerRadius 12 and progress 0.98 give offset 6 and radius 6;
                        // further back the corners stay square.
                        float offset = getWidth() - progress * getWidth();
                        float radius = offset <= cornerRadius ? (cornerRadius - offset) : 0F;
                        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, radius, radius, radius, radius, cornerRadius, cornerRadius});
                    } else {
                        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                    }
                }
            }


            drawable = rightDrawable;
            if (drawable != null && drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
                gradientDrawable.setAlpha(i);
                if (isOpen) {
                    int themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
                    gradientDrawable.setColor(themeColor);
                } else {
                    gradientDrawable.setAlpha(51);
                }
            }
        }

        if (rightDrawable != null) {
            // The right fill's left edge moves from the middle toward the right as progress falls.
            // With width 400, no gap and trackLength 200, progress 1 puts it at 200 and progress
            // 0.25 at 350.
            rightBounds.left = (int) ((getWidth() + gapWidth) / 2 + (1 - progress) * trackLength);
            rightDrawable.setBounds(rightBounds);
            rightDrawable.draw(canvas);
        }
        // Right edge of the left fill, rounded and shifted by trackPadding: trackLength 310,
        // progress 0.5 and no padding give 155.
        leftBounds.right = (int) (progress * trackLength + 0.5f + trackPadding);
        leftDrawable.setBounds(leftBounds);
        leftDrawable.draw(canvas);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height ignores the measure spec: it is thumbHeight plus the vertical padding.
        int height = (int) thumbHeight;
        height += getPaddingTop() + getPaddingBottom();
        leftBounds.left = thumbInset;
        leftBounds.top = 0;
        leftBounds.bottom = height;
        if (rightDrawable != null) {
            // In split mode each fill gets half the width, so each one travels only across its
            // half.
            leftBounds.right = width / 2 - gapWidth / 2;
            rightBounds.left = leftBounds.right + gapWidth;
            rightBounds.right = width - thumbInset;
            rightBounds.top = 0;
            rightBounds.bottom = height;
            rightDrawable.setBounds(rightBounds);
        } else {
            leftBounds.right = width - thumbInset;
        }

        leftDrawable.setBounds(leftBounds);
        // The fill's right edge minus the padding. Width 400 and thumbInset 12 give 388 with one
        // fill and 200 when split, before padding is subtracted.
        trackLength = leftBounds.right - trackPadding;
        backgroundDrawable.setBounds(thumbInset, 0, width - thumbInset, height);
        setMeasuredDimension(width, height);
    }

    public float getProgress() {
        return progress;
    }

    public int getProgressPercentage() {
        return progressPercentage;
    }

    /**
     * Takes a percentage from 0 to 100 and stores value / 100 as is, so 35 gives 0.35. It neither
     * notifies the listener nor changes isOpen.
     */
    public void setProgress(float value) {
        // Skips the redraw when the stored fraction already matches the given percentage.
        if (progress * 100 == value) {
            return;
        }

        progress = value / 100;
        updatePercentage();
        invalidate();
    }

    private void updatePercentage() {
        // Rounds half up: 0.456 gives 45.6 + 0.5 = 46.1, stored as 46.
        progressPercentage = (int) (progress * 100 + 0.5f);
    }

    /**
     * Changes only the fill colour on the next draw; progress is untouched.
     */
    public void setOpen(boolean isOpen) {
        if (this.isOpen == isOpen) {
            return;
        }

        this.isOpen = isOpen;
        invalidate();
    }

    public void setOnline(boolean online) {
        if (this.online == online) {
            return;
        }

        this.online = online;
        // Going offline also disables the view, so onTouchEvent returns false at once and onDraw
        // shows only the background.
        if (online) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        invalidate();
    }

    public void setOffCanDrag(boolean canDragWhenOff) {
        this.canDragWhenOff = canDragWhenOff;
    }

    public void setOnSeekBarChangeListener(SeekCurtainListener listener) {
        this.listener = listener;
    }

    public int dpToPx(float dp) {
        // Scales the pixel size of one dp resource and truncates the result: with dp_1 at 3px, 4dp
        // gives 12.
        return (int) (getResources().getDimensionPixelSize(R.dimen.dp_1) * dp);
    }

    public interface SeekCurtainListener {

        /**
         * 开始拖动
         */
        void onDragStart();

        /**
         * 当progress改变时调用
         */
        void onProgressChanged(int progress);

        /**
         * 开始滚动结束时调用
         */
        void onDragEnd(int progress);
    }
}
