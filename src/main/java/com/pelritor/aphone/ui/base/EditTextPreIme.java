package com.pelritor.aphone.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that reports keys to a listener before the input method sees them (e.g. back
 * while the soft keyboard is up).
 */
public class EditTextPreIme extends EditText {

	public interface OnKeyPreImeListener {
		/** Return true to consume the key. */
		boolean onKeyPreIme(View v, int keyCode, KeyEvent event);
	}

	/**
	 * Null means no listener, so keys go straight to the default handling.
	 */
	private OnKeyPreImeListener mOnKeyPreImeListener;

	public EditTextPreIme(Context context) {
		super(context);
	}

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
		mOnKeyPreImeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener sees the key first. Only when it returns false does the default handling,
		// and so the input method, get it.
		if (mOnKeyPreImeListener != null
				&& mOnKeyPreImeListener.onKeyPreIme(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
