package com.pelritor.aphone.ui.player;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. It is drawn rotated, so width and
 * height are swapped for measuring and for placing the thumb. setProgress keeps SeekBar's report
 * to the listener, so a value set in code is applied like a drag.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are swapped so SeekBar lays its track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped, then the result is swapped back to stand upright.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// After rotating, shifting by -height puts the horizontal drawing's origin at the bottom
		// left.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Top is max and bottom is 0. Example: max 100, height 200, y 50 gives 100 - 25 = 75.
			// A y outside the bar gives a value past 0..max, which setProgress clamps.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the rotated thumb is only placed again on a size change
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
