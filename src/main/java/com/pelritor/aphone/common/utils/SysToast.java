package com.pelritor.aphone.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;

/**
 * Short toasts and the "please log in" prompt.
 */
public class SysToast {

	private SysToast() {
	}

	/**
	 * Shows a short toast. Nothing is shown for a null context or an empty message.
	 */
	public static void show(Context context, String msg) {
		// A null context or an empty message shows nothing, so callers need no checks.
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		// The application context stops the toast from keeping the Activity alive.
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a short toast with a string resource.
	 */
	public static void show(Context context, int resId) {
		// A resId of 0 names no resource, so nothing is shown.
		if (context == null || resId == 0) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tells the user that playing needs a login. Confirming opens the login screen; cancelling
	 * only closes the dialog.
	 */
	public static void showPlayLogin(final Activity activity) {
		// Building a dialog on a finishing Activity would fail to attach to its window.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.login_prompt)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The login screen opens on top of the caller, which stays on the back
						// stack.
						Intent intent = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
