/*
 * Draws one pentagon ring of a radar-style score chart, with optional axis labels and a score
 * outline. The constructor fixes the radius, paints and text margins. onMeasure sizes the view to
 * the pentagon plus those margins and then computes the vertices and score points that onDraw
 * needs, so drawing relies on a measure pass having run first. Labels and the score outline are
 * drawn only when hasText is set.
 */
package com.pelritor.aphone.ui.settings.learningreport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.aphone.R;

import java.util.ArrayList;

public class PolygonView extends View {

	/**
	 * The score that maps to the full distance from the centre to a vertex when marks are scaled.
	 */
	private static int MAX = 12000;

	private int r;
	private Paint paint;
	private ArrayList<Point> points;
	private Path path;
	private int strokeWidth = 4;
	/**
	 * Vertex count; marks must have exactly this many entries for a score outline to be computed.
	 */
	private final int count = 5;
	private boolean hasText;
	private TextPaint textPaint;
	private int textLeftRight;
	private int textPadding;
	private Paint markPaint;
	private float[] marks;
	private ArrayList<Point> markPath;

	public PolygonView(Context context, float[] marks, int r, boolean hasText) {
		super(context);

		this.r = r;
		this.hasText = hasText;
		this.marks = marks;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(hasText ? strokeWidth : 2);
		paint.setColor(hasText ? 0xFFFFD200 : 0xFF000500);
		paint.setStyle(Paint.Style.STROKE);
		path = new Path();
		points = new ArrayList<Point>();
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint
				.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		TextView tv = new TextView(context);
		tv.setTextSize(16);
		// Vertical margin above and below the pentagon, with room for a two-line label: the line
		// height of a 16sp TextView plus 5 px, twice.
		textPadding = (tv.getLineHeight() + 5) * 2;
		// Horizontal margin on each side: the width of four characters at 15sp plus 20 px, which
		// leaves room for the side labels.
		textLeftRight = (int) textPaint.measureText("一二三四") + 20;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(getResources().getColor(R.color.text_list));
		markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markPaint.setColor(0xFFDD452D);
		markPaint.setStrokeWidth(strokeWidth);
		markPaint.setStyle(Paint.Style.STROKE);
		markPath = new ArrayList<Point>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; with r = 180 px the width is 360 + 2 * textLeftRight.
		setMeasuredDimension(r * 2 + textLeftRight * 2, r * 2 + textPadding * 2);
		compPoints();
	}

	private void compPoints() {
		boolean fillMark = marks != null && marks.length == count ? true
				: false;
		path.reset();
		points.clear();
		markPath.clear();
		for (int i = 0; i < count; i++) {
			// Vertex i sits 72 * i degrees clockwise from the top, so i = 0 is top centre and i =
			// 1 is upper right. With r = 100, i = 1 gives x = 100 + 95.1 and y = 100 - 30.9 before
			// the margin offsets.
			float x = (float) (r + sin(i * 360 / count) * r);
			x += textLeftRight;
			float y = (float) (r - cos(i * 360 / count) * r);
			y += textPadding;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			points.add(new Point((int) x, (int) y));
			if (fillMark) {
				// Score points lie on the line from the centre to each vertex at mark / MAX: a
				// mark of 6000 sits halfway, and any mark at or above 12000 is held at 0.95.
				float percent = 1.0f * marks[i] / MAX;
				percent = percent >= 1 ? 0.95f : percent;
				int centerX = r + textLeftRight;
				int centerY = r + textPadding;
				float markX = centerX - (centerX - x) * percent;
				float markY = centerY - (centerY - y) * percent;
				markPath.add(new Point((int) markX, (int) markY));
			}
		}
		// Closing the path joins vertex 4 back to vertex 0.
		path.close();
	}

	private double cos(int i) {
		return Math.cos(i * Math.PI / 180);
	}

	private double sin(int i) {
		return Math.sin(i * Math.PI / 180);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
		if (hasText) {
			float density = getResources().getDisplayMetrics().density;
			int j = 0;
			for (Point p : points) {
				String text = "";
				float x = 0, y = 0;
				// Labels follow the marks order. The top label starts at the view's top edge, the
				// two upper side labels are pushed outward by half a margin and up by half a
				// margin, and the lower two start at their vertex and run downward.
				if (j == 0) {
					text = "英语\n学习";
					x = p.x;
					y = 0;
				} else if (j == 1) {
					text = "数学\n辨别";
					x = p.x + (textLeftRight / 2);
					y = p.y - (textPadding / 2);
				} else if (j == 4) {
					text = "创意\n表达";
					x = p.x - (textLeftRight / 2);
					y = p.y - (textPadding / 2);

				} else if (j == 2) {
					text = "解决\n问题";
					x = p.x;
					y = p.y;
				} else if (j == 3) {
					text = "思维\n训练";
					x = p.x;
					y = p.y;
				}
				canvas.save();
				StaticLayout layout = new StaticLayout(text, textPaint,
						canvas.getWidth(),
						Layout.Alignment.ALIGN_NORMAL, 1.0F, 0,
						true);
				canvas.translate(x, y);
				layout.draw(canvas);
				canvas.restore();
				j++;
			}
			// Joins each pair of consecutive score points, and the closing line below links the
			// last point back to the first; with no marks the list is empty and nothing is drawn.
			for (int i = 0; i < markPath.size() - 1; i++) {
				canvas.drawLine(markPath.get(i).x, markPath.get(i).y,
						markPath.get(i + 1).x, markPath.get(i + 1).y, markPaint);
			}
			if (markPath.size()>=2) {
				canvas.drawLine(markPath.get(markPath.size() - 1).x,
						markPath.get(markPath.size() - 1).y, markPath.get(0).x,
						markPath.get(0).y, markPaint);
			}
		}
	}

}
