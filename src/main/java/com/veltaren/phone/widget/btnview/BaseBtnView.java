/*
 * An abstract view holding several tappable regions in one View. Subclasses map a touch point to a
 * region id through getPositionAt, where any value above 0 is a button and 0 or less is none.
 * onTouchEvent tracks which region is held and clears it when the finger leaves that region or the
 * gesture is cancelled. View's own handling then detects clicks and long clicks, which arrive at
 * onClick and onLongClick and pass the held id to the listeners. Each change of pressPosition is
 * followed by invalidate, and getPressKeyPosition exposes it.
 */
package com.veltaren.phone.widget.btnview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltaren.phone.widget.listener.OnBtnClickListener;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

/**
 * android 2D按钮类的基类
 * 可在此基础上可扩展大部分2D按钮类
 */
public abstract class BaseBtnView extends View implements View.OnClickListener, View.OnLongClickListener {
    /*--监听点击事件类--*/
    private OnBtnClickListener btnClickListener;

    /*--监听长按事件类--*/
    private OnBtnLongClickListener longClickListener;

    /*--按下的按钮区域位置--*/
    private int pressPosition;

    public BaseBtnView(Context context) {
        super(context);
    }

    public BaseBtnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseBtnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 重写触摸事件，实现按钮的状态反应
     * @param event 事件
     * @return 是否处理了该事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()){
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressPosition = getPositionAt((int) event.getX(), (int) event.getY());
                // A press outside every region is consumed without calling super, so it can never
                // become a click or long click.
                if (pressPosition > 0) {
                    invalidate();
                } else {
                    setPressed(false);
                    return true;
                }
            // After a hit, ACTION_DOWN falls through into this check; the same coordinates give
            // the same position, so it breaks and reaches super.onTouchEvent.
            case MotionEvent.ACTION_MOVE:
                int currentPosition = getPositionAt((int) event.getX(), (int) event.getY());
                // Sliding off the held region drops the press; with pressPosition at 0, onClick
                // and onLongClick deliver nothing for the rest of the gesture.
                if (currentPosition != pressPosition) {
                    pressPosition = 0;
                    invalidate();
                    setPressed(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // With a click listener set, onClick clears the press after delivering it; without
                // one, it is cleared here.
                if (btnClickListener == null) {
                    pressPosition = 0;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressPosition = 0;
                invalidate();
                break;
            default:
        }
        // View's own handling detects the tap or long press and calls onClick or onLongClick
        // below.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (pressPosition > 0 && btnClickListener != null) {
            btnClickListener.onBtnClick(pressPosition);
            pressPosition = 0;
            invalidate();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (pressPosition > 0 && longClickListener != null) {
            longClickListener.onBtnLongClick(pressPosition);
            pressPosition = 0;
            invalidate();
        }
        // Returns true even when nothing was delivered, so the long press is consumed and View
        // does not follow it with a click.
        return true;
    }

    /**
     * 设置单击按钮回调监听
     *
     * @param onBtnClickListener 按钮监听器
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        // A null listener is ignored, so a registered listener cannot be cleared this way.
        if (onBtnClickListener != null) {
            btnClickListener = onBtnClickListener;
            setClickable(true);
            // Registering itself routes View's click dispatch to onClick above.
            setOnClickListener(this);
        }
    }

    /**
     * 设置长按按钮回调监听
     *
     * @param onBtnLongClickListener 按钮监听器
     */
    public void setOnBtnLongClickListener(OnBtnLongClickListener onBtnLongClickListener) {
        if (onBtnLongClickListener != null) {
            longClickListener = onBtnLongClickListener;
            setOnLongClickListener(this);
        }
    }

    /**
     * 获取坐标所在的按钮位置，由子类实现
     *
     * @param x X
     * @param y Y
     * @return id
     */
    public abstract int getPositionAt(int x, int y);

    /**
     * 获取当前按下的按钮位置
     */
    public int getPressKeyPosition() {
        return pressPosition;
    }
}
