package com.pelritor.aphone.ui.artattack;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Takes the underline off a range, e.g. one a ClickableSpan underlines.
 */
public class NoUnderlineSpan extends UnderlineSpan {

	/**
	 * Clears only the underline flag; every other paint setting stays as given.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
