// Stand-in for the old MPAndroidChart (com.github.mikephil.charting): the slices of a pie and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** The colour of slice i; the colours repeat when there are fewer than slices. */
	public int getColor(int i) {
		return colors.isEmpty() ? 0xFF888888 : colors.get(i % colors.size());
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry e : yVals) {
			sum += e.getVal();
		}
		return sum;
	}

	public String getLabel() {
		return label;
	}
}
