// Stand-in for the Tencent push SDK (not served by any registry): registers this device and tells the app's receiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

	/** Gives the device its token (kept across starts), hands it to the callback and broadcasts the register result. */
	public static void registerPush(Context context, XGIOperateCallback callback) {
		// The SDK gets this token from its service, not locally.
		SharedPreferences prefs = context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		context.sendBroadcast(intent);
	}
}
