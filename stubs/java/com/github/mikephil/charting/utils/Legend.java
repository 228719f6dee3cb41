// Stand-in for the old MPAndroidChart (com.github.mikephil.charting): how a chart draws its legend.
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART, BELOW_CHART_LEFT
	}

	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
	private int textColor = 0xFF000000;
	private float textSize = 9;
	private float formSize = 8;
	private float xEntrySpace = 6;
	private float yEntrySpace = 5;

	public LegendPosition getPosition() {
		return position;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** In dp. */
	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/** In dp. */
	public float getFormSize() {
		return formSize;
	}

	public void setFormSize(float formSize) {
		this.formSize = formSize;
	}

	/** Space between a colour square and its label, in dp. */
	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setXEntrySpace(float xEntrySpace) {
		this.xEntrySpace = xEntrySpace;
	}

	/** Space between two entries, in dp. */
	public float getYEntrySpace() {
		return yEntrySpace;
	}

	public void setYEntrySpace(float yEntrySpace) {
		this.yEntrySpace = yEntrySpace;
	}
}
