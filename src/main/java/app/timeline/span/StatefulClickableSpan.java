/*
 * Clickable span whose text and background colors switch between normal and pressed values
 * according to a selected flag, which LinkTouchHandler sets during a touch. Clicks arrive through
 * the final onClick, which forwards to the subclass's onSpanClick only while the widget is
 * attached to a window. Underlining is off unless setNeedUnderline enables it.
 */
package app.timeline.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;

public abstract class StatefulClickableSpan extends ClickableSpan implements SpanStateListener {

	@ColorInt
	private int normalTextColor;
	@ColorInt
	private int pressedTextColor;
	@ColorInt
	private int normalBackgroundColor;
	@ColorInt
	private int pressedBackgroundColor;

	private boolean selected;
	private boolean needUnderline = false;

	public StatefulClickableSpan(@ColorInt int normalTextColor,
			@ColorInt int pressedTextColor,
			@ColorInt int normalBackgroundColor,
			@ColorInt int pressedBackgroundColor) {
		this.normalTextColor = normalTextColor;
		this.pressedTextColor = pressedTextColor;
		this.normalBackgroundColor = normalBackgroundColor;
		this.pressedBackgroundColor = pressedBackgroundColor;
	}

	public abstract void onSpanClick(View widget);

	@Override
	public final void onClick(View widget) {
		// 仅在 View 仍附着于窗口时分发点击
		if (ViewCompat.isAttachedToWindow(widget)) {
			onSpanClick(widget);
		}
	}


	public int getNormalBackgroundColor() {
		return normalBackgroundColor;
	}

	public void setNormalTextColor(int normalTextColor) {
		this.normalTextColor = normalTextColor;
	}

	public void setPressedTextColor(int pressedTextColor) {
		this.pressedTextColor = pressedTextColor;
	}

	public int getNormalTextColor() {
		return normalTextColor;
	}

	public int getPressedBackgroundColor() {
		return pressedBackgroundColor;
	}

	public int getPressedTextColor() {
		return pressedTextColor;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setNeedUnderline(boolean isNeedUnderline) {
		this.needUnderline = isNeedUnderline;
	}

	/**
	 * Reads the selected flag each time the draw state is updated, so a change of colors or of
	 * selection shows only when the text is next drawn.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(selected ? pressedTextColor : normalTextColor);
		ds.bgColor = selected ? pressedBackgroundColor : normalBackgroundColor;
		ds.setUnderlineText(needUnderline);
	}
}
