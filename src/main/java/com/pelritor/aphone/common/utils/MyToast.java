package com.pelritor.aphone.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with a chosen duration ({@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}).
 */
public class MyToast {

	private MyToast() {
	}

	public static void show(Context context, String msg, int duration) {
		// The application context stops the toast from keeping an Activity alive. context must not
		// be null.
		Toast.makeText(context.getApplicationContext(), msg, duration).show();
	}
}
