package com.android.common.utils;

import android.content.Context;

/**
 * Conversions between dip, sp and pixels, using the display metrics of the given context.
 */
public class UnitConverter {

	private UnitConverter() {
	}

	/**
	 * dip to pixels, rounded to the nearest whole pixel.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values. For example, 3
		// dip at density 1.5 is 4.5, giving 5. Negative values round towards zero instead.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * pixels to dip, rounded to the nearest whole dip.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * sp to pixels, rounded to the nearest whole pixel.
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity also follows the user's font size setting, so sp results change with it
		// while dip results do not.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * pixels to sp, rounded to the nearest whole sp.
	 */
	public static int px2sp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}
}
