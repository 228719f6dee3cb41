package com.pelritor.aphone.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.utils.LogUtils;
import com.ralnozo.aphone.R;

/**
 * The one "request in progress" dialog of the app.
 */
public class DialogUtil {

	/**
	 * At most one request dialog is tracked at a time.
	 */
	private static ProgressDialog requestDialog;

	private DialogUtil() {
	}

	/**
	 * Shows a progress dialog with the message, or "sending request" when it is empty. A
	 * dialog already showing is replaced. Nothing is shown when the context is not an Activity
	 * or the Activity is finishing.
	 */
	public static void showRequestDialog(Context context, String msg) {
		// The old dialog is closed first, so showing a new one never leaves an untracked dialog on
		// screen.
		dismissRequestDialog();
		// A dialog needs a live Activity window. On an application context or a finishing
		// Activity, show would throw.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setMessage(TextUtils.isEmpty(msg) ? context.getString(R.string.sending_request) : msg);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The dialog is stored only after show returns, so a failed show leaves nothing
			// tracked.
			requestDialog = dialog;
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
	}

	/**
	 * Closes the dialog shown by {@link #showRequestDialog}, if any.
	 */
	public static void dismissRequestDialog() {
		ProgressDialog dialog = requestDialog;
		// The field is cleared before dismissing, so a dismiss that throws leaves no stale
		// reference behind.
		requestDialog = null;
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
			}
		}
	}

	/**
	 * True while the request dialog is showing.
	 */
	public static boolean isShowing() {
		return requestDialog != null && requestDialog.isShowing();
	}
}
