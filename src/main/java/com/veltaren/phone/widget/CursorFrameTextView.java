/*
 * Draws an edit-text cell as a filled rounded rectangle. When the cell is marked selected it adds
 * a thin theme-coloured outline, and a centred blinking cursor bitmap while the text is empty.
 * Only setSelected changes the selected state, and the constructor makes the view non-focusable.
 * The blink is a loop: onDraw flips cursorVisible and posts a delayed message, and blinkHandler
 * answers that message by calling invalidate. A paste from the context menu goes to a
 * PasteCallback, which gets the clipboard text only when it is all digits.
 */
package com.veltaren.phone.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

public class CursorFrameTextView extends AppCompatEditText {
    private RectF boundsRect;
    private Paint paint;
    private float cornerRadius;
    private float strokeWidth;
    private int themeColor;
    private int unfocusedColor;
    private int secondaryColor;
    /**
     * Set only by setSelected; picks between the outline-and-cursor drawing path and the plain
     * path in onDraw.
     */
    private boolean selectedState;
    private Drawable cursorDrawable;
    private Bitmap cursorBitmap;
    private RectF cursorBounds;
    private Handler blinkHandler;
    /**
     * Blink phase: true means the next onDraw shows the cursor. Each selected draw with empty text
     * flips it, and setSelected resets it to true so a new selection starts visible.
     */
    private boolean cursorVisible = true;
    private ClipboardManager clipboardManager;
    private PasteCallback pasteCallback;

    public CursorFrameTextView(Context context) {
        this(context, null);
    }

    public CursorFrameTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CursorFrameTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cursor image is rasterised once here. drawableToBitmap also sets the drawable's
        // bounds to its intrinsic size, and onDraw reads those bounds back through copyBounds as
        // the source rectangle.
        cursorDrawable = getResources().getDrawable(R.drawable.edit_text_cursor_2_18, context.getTheme());
        if (cursorDrawable != null) {
            cursorBitmap = drawableToBitmap(cursorDrawable);
        }

        // Corner radius of 4dp; onMeasure also insets the outline by half of it. At a density of 3
        // this is 12px, which gives a 6px inset on each side.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        themeColor = AppApplication.getInstance().getThemeColor(R.attr.themeColor);
        unfocusedColor = Color.TRANSPARENT;
        secondaryColor = AppApplication.getInstance().getThemeColor(R.attr.secondaryColor9);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(themeColor);
        paint.setStrokeWidth(strokeWidth);

        cursorBounds = new RectF();
        // Built with no looper argument, so it runs on the looper of the thread that constructs
        // the view. Message 1 only triggers a redraw, and onDraw decides whether the cursor shows.
        blinkHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    invalidate();
                }
            }
        };

        boundsRect = new RectF();

        setBackgroundColor(AppApplication.getInstance().getThemeColor(R.attr.shapeSolidColor));
        // Returning false leaves the long press unconsumed, so the default long-click handling
        // still runs.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // With focus off, touches never give the view focus; the selected look comes from
        // setSelected instead.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Renders the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 to keep
     * alpha unless the drawable reports itself opaque, in which case the smaller RGB_565 is used.
     * Bitmap.createBitmap throws if the intrinsic width or height is not positive, so the drawable
     * must have a real size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int heigh = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, heigh);
        Bitmap.Config config;
        if (drawable.getOpacity() != PixelFormat.OPAQUE)
            config = Bitmap.Config.ARGB_8888;
        else
            config = Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, heigh, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insetting by half the radius keeps the stroke inside the view, so it is not cut off at
        // the edges.
        boundsRect.left = cornerRadius / 2;
        boundsRect.top = cornerRadius / 2;
        boundsRect.right = getMeasuredWidth() - cornerRadius / 2;
        boundsRect.bottom = getMeasuredHeight() - cornerRadius / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 设置背景色
        paint.setColor(secondaryColor);
        // The fill is drawn on every path before the text or cursor, so it sits under them; the
        // style then switches back to stroke for the outline.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.STROKE);

        // 根据选中状态绘制边框
        if (selectedState) {
            // The custom cursor shows only while the text is empty; once there is text, the normal
            // EditText drawing takes over.
            if (cursorDrawable != null && (getText() == null || getText().length() == 0)) {
                if (cursorVisible) {
                    // Integer division centres the bitmap: a 40px-high view with an 18px bitmap
                    // gives a top of 11.
                    cursorBounds.top = (getHeight() - cursorBitmap.getHeight()) / 2;
                    cursorBounds.left = (getWidth() - cursorBitmap.getWidth()) / 2;
                    cursorBounds.right = cursorBounds.left + cursorBitmap.getWidth();
                    cursorBounds.bottom = cursorBounds.top + cursorBitmap.getHeight();

                    // A zero radius clears any shadow layer on the shared paint before the bitmap
                    // is drawn.
                    paint.setShadowLayer(0, 0, 0, themeColor);
                    canvas.drawBitmap(cursorBitmap, cursorDrawable.copyBounds(), cursorBounds, paint);
                    cursorVisible = false;
                } else {
                    // In the hidden phase the destination rectangle is empty, so this draw paints
                    // nothing and the cell looks blank.
                    cursorBounds.setEmpty();
                    canvas.drawBitmap(cursorBitmap, cursorDrawable.copyBounds(), cursorBounds, paint);
                    cursorVisible = true;
                }

                // Clearing pending messages first keeps only one timer alive, so every redraw,
                // whatever its cause, restarts the 600ms countdown to the next flip.
                blinkHandler.removeCallbacksAndMessages(null);
                blinkHandler.sendEmptyMessageDelayed(1, 600);
            } else {
                super.onDraw(canvas);
            }

            // Both outlines use half the stroke width. When unselected the outline colour is
            // transparent, so only the fill shows.
            paint.setStrokeWidth(strokeWidth / 2);
            paint.setColor(themeColor);
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, paint);
        } else {
            paint.setColor(unfocusedColor);
            paint.setStrokeWidth(strokeWidth / 2);
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, paint);

            super.onDraw(canvas);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super is not called, so the View's own selected state is unchanged; this flag only
        // steers onDraw.
        selectedState = selected;
        cursorVisible = true;
        invalidate();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Only paste is intercepted, and only while a callback is set. Other items, and paste
        // without a callback, go to the default handling.
        if (id == android.R.id.paste && pasteCallback != null) {
            // The clipboard service is looked up on the first paste and reused after that.
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }

            ClipData data = clipboardManager.getPrimaryClip();

            // A missing or empty clip skips this block and falls through to the default handler.
            if (data != null && data.getItemCount() > 0) {
                ClipData.Item item = data.getItemAt(0);
                if (item != null) {
                    CharSequence charSequence = item.getText();
                    // The text is cleared before the digit check, and true is returned either way.
                    // A non-numeric paste therefore leaves the field empty and reaches neither the
                    // callback nor the default paste.
                    setText(null);

                    if (charSequence != null && TextUtils.isDigitsOnly(charSequence)) {
                        pasteCallback.onPaste(charSequence.toString());
                    }
                    return true;
                }
            }
        }

        return super.onTextContextMenuItem(id);
    }

    public void setOnPasteCallback(PasteCallback onPasteCallback) {
        this.pasteCallback = onPasteCallback;
    }

    /**
     * Receives pasted text that is all digits; the view does not insert it itself.
     */
    public interface PasteCallback {
        void onPaste(String str);
    }
}
