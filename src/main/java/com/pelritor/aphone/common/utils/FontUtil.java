package com.pelritor.aphone.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.android.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from assets/fonts/font_&lt;n&gt;.ttf. A font whose asset is missing
 * leaves the view's typeface as it is.
 */
public class FontUtil {

	/** Loaded typefaces by font number; a null value marks an asset that is missing. */
	private static final Map<Integer, Typeface> CACHE = new HashMap<Integer, Typeface>();

	private FontUtil() {
	}

	/**
	 * The asset path of font number n.
	 */
	public static String getFontPath(int font) {
		return "fonts/font_" + font + ".ttf";
	}

	/**
	 * The typeface of font number n, or null when its asset is missing or unreadable.
	 */
	public static synchronized Typeface getTypeface(Context context, int font) {
		// The key is boxed once and used for both the lookup and the store.
		Integer key = Integer.valueOf(font);
		// containsKey, not get, is used so that a cached null for a missing font is not retried on
		// every call.
		if (CACHE.containsKey(key)) {
			return CACHE.get(key);
		}
		Typeface typeface = null;
		// A negative font number never touches assets. It is cached as null, which keeps the
		// view's current typeface.
		if (font >= 0) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), getFontPath(font));
			} catch (Exception e) {
				LogUtils.d("font " + font + " not found, default typeface kept");
				typeface = null;
			}
		}
		CACHE.put(key, typeface);
		return typeface;
	}

	/**
	 * Sets font number n on the view.
	 */
	public static void loadFont(TextView textView, int font) {
		if (textView == null) {
			return;
		}
		Typeface typeface = getTypeface(textView.getContext(), font);
		// A null typeface means no font, so the view keeps its typeface.
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
	}

	/**
	 * Sets font number n on the view with a {@link Typeface} style (NORMAL, BOLD, ITALIC...).
	 */
	public static void loadFont(TextView textView, int font, int style) {
		if (textView == null) {
			return;
		}
		Typeface typeface = getTypeface(textView.getContext(), font);
		if (typeface != null) {
			textView.setTypeface(typeface, style);
		}
	}
}
