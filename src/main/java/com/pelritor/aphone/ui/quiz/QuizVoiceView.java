package com.pelritor.aphone.ui.quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording level meter: a row of bars, as many lit as the last level given to setVoice.
 */
public class QuizVoiceView extends View {
	private static final int BARS = 8;
	// MediaRecorder.getMaxAmplitude gives 0..32767
	private static final int MAX_AMPLITUDE = 32767;
	private int lit;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuizVoiceView(Context context) {
		super(context);
	}

	public QuizVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVoice(int amplitude) {
		// Example: 12000 * 8 / 32767 = 2 bars lit. Only 32767 itself lights all 8; negatives light
		// none.
		int n = Math.min(BARS, Math.max(0, amplitude) * BARS / MAX_AMPLITUDE);
		// Redraws only when the number of lit bars changes.
		if (n != lit) {
			lit = n;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() / (float) BARS;
		for (int i = 0; i < BARS; i++) {
			paint.setColor(i < lit ? Color.rgb(255, 140, 0) : Color.LTGRAY);
			// bars grow from left to right, each a little taller
			float h = getHeight() * (i + 1) / (float) BARS;
			// Leaves a 2 px gap on each side of every bar.
			canvas.drawRect(i * w + 2, getHeight() - h, (i + 1) * w - 2, getHeight(), paint);
		}
	}
}
