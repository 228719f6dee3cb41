// Stand-in for the old MPAndroidChart (com.github.mikephil.charting): a pie chart view that draws the
// slices it is given, their values, a legend and the description. Not touch-rotatable.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

import java.util.List;

public class PieChart extends View {

	private final Legend legend = new Legend();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PieData data;
	private String description = "Description";
	private boolean drawYValues = true;
	private boolean drawXValues = true;
	private boolean drawCenterText = true;
	private boolean drawHole = true;
	private boolean rotationEnabled = true;
	private boolean usePercentValues;
	private float rotationAngle = 270;
	private float phase = 1;

	public PieChart(Context context) {
		super(context);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	public void setDrawXValues(boolean enabled) {
		drawXValues = enabled;
	}

	/** Kept only: this stand-in has no centre text to draw. */
	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	/** Kept only: this stand-in is never rotated by touch. */
	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public PieData getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Grows the slices from nothing to their full size over the longer of the two durations. */
	public void animateXY(int durationX, int durationY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(durationX, durationY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				phase = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getDataSet() == null) {
			return;
		}
		float dp = getResources().getDisplayMetrics().density;
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		List<String> labels = data.getXVals();
		float sum = set.getYValueSum();

		// legend block: a colour square and the x label per entry
		paint.setTextSize(legend.getTextSize() * dp);
		float form = legend.getFormSize() * dp;
		float line = Math.max(form, paint.getTextSize()) + legend.getYEntrySpace() * dp;
		float labelWidth = 0;
		for (String label : labels) {
			labelWidth = Math.max(labelWidth, paint.measureText(label));
		}
		float legendWidth = form + legend.getXEntrySpace() * dp + labelWidth;
		// Only RIGHT_OF_CHART puts the legend beside the pie here; this stub draws every other
		// position as a block below it. The library instead lays out each of its legend positions,
		// such as centred inside the pie, on its own.
		boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
		float pad = 10 * dp;
		float areaW = getWidth() - (right ? legendWidth + 2 * pad : 0);
		float areaH = getHeight() - (right ? 0 : line * labels.size() + pad);
		float radius = Math.max(0, Math.min(areaW, areaH) / 2 - pad);
		float cx = areaW / 2, cy = areaH / 2;

		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float angle = rotationAngle;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = sum > 0 ? e.getVal() / sum * 360f * phase : 0;
			paint.setColor(set.getColor(i));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, angle, sweep, true, paint);
			double mid = Math.toRadians(angle + sweep / 2);
			float tx = cx + (float) Math.cos(mid) * radius * 0.65f;
			float ty = cy + (float) Math.sin(mid) * radius * 0.65f;
			paint.setColor(0xFFFFFFFF);
			if (drawYValues && sum > 0) {
				canvas.drawText(usePercentValues ? String.format("%.1f %%", e.getVal() / sum * 100)
						: String.valueOf(e.getVal()), tx, ty, paint);
			}
			if (drawXValues && e.getXIndex() < labels.size()) {
				canvas.drawText(labels.get(e.getXIndex()), tx, ty + paint.getTextSize(), paint);
			}
			angle += sweep;
		}
		if (drawHole) {
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(cx, cy, radius / 2, paint);
		}

		paint.setTextAlign(Paint.Align.LEFT);
		float lx = right ? areaW + pad : pad;
		float ly = right ? cy - line * labels.size() / 2 : areaH + pad / 2;
		for (int i = 0; i < labels.size(); i++) {
			paint.setColor(set.getColor(i));
			canvas.drawRect(lx, ly + i * line, lx + form, ly + i * line + form, paint);
			paint.setColor(legend.getTextColor());
			canvas.drawText(labels.get(i), lx + form + legend.getXEntrySpace() * dp, ly + i * line + form, paint);
		}
		if (description != null && description.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - pad, getHeight() - pad, paint);
		}
	}
}
