package com.pelritor.aphone.common.api;

import android.content.Context;

import com.android.common.utils.NetworkUtils;
import com.pelritor.aphone.common.utils.SysToast;
import com.ralnozo.aphone.R;

/**
 * User messages for failed HTTP requests.
 */
public class ErrorCode {

	private ErrorCode() {
	}

	/**
	 * The message for an HTTP status: 0 (no answer) tells whether the network is missing or
	 * the server could not be reached; 400, 404 and 408 have their own; 5xx is a server
	 * problem; anything else is a generic server error.
	 */
	public static int getErrorMsgId(int statusCode, Context context) {
		switch (statusCode) {
		case 0:
			// A null context cannot check the network, so the network is taken as present and the
			// no-answer message shows.
			if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
				return R.string.http_0_code;
			}
			return R.string.http_0000_code;
		case 400:
			return R.string.http_400_code;
		case 404:
			return R.string.http_404_code;
		case 408:
			return R.string.http_408_code;
		default:
			// For example, 503 gives the server message, while 401 or 302 fall through to the
			// generic one.
			if (statusCode >= 500 && statusCode < 600) {
				return R.string.http_500_code;
			}
			return R.string.http_interface_code;
		}
	}

	/**
	 * Shows the message for the HTTP status as a toast.
	 */
	public static void showErrorMsg(int statusCode, Context context) {
		if (context == null) {
			return;
		}
		SysToast.show(context, getErrorMsgId(statusCode, context));
	}
}
