package com.android.common.utils;

import android.util.Log;

/**
 * Thin wrapper over {@link android.util.Log} that writes every message under one fixed tag.
 */
public class LogUtils {

	/** The tag of every message written through this class. */
	public static final String TAG = "PelriTor";

	private LogUtils() {
	}

	public static void v(String msg) {
		// String.valueOf writes a null message as the text "null" instead of passing null on to
		// Log.
		Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String msg, Throwable tr) {
		Log.d(TAG, String.valueOf(msg), tr);
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String msg, Throwable tr) {
		Log.i(TAG, String.valueOf(msg), tr);
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(String msg, Throwable tr) {
		Log.w(TAG, String.valueOf(msg), tr);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}

	public static void e(Throwable tr) {
		// The throwable's own text is the message, and its stack trace follows it.
		Log.e(TAG, String.valueOf(tr), tr);
	}
}
