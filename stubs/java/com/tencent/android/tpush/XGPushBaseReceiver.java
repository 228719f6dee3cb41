// Stand-in for the Tencent push SDK (not served by any registry): turns the push broadcasts into the receiver's callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** A text (pass-through) message: extras title, content, custom_content. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** The result of an operation or of a notification: extra type, and the extras that type uses. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tagName";
	public static final String EXTRA_MSG_ID = "msgId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_ACTION_TYPE = "actionType";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFICATION_SHOWED = 5;
	public static final int TYPE_NOTIFICATION_CLICKED = 6;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		String tag = intent.getStringExtra(EXTRA_TAG);
		long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case TYPE_SET_TAG:
			onSetTagResult(context, errorCode, tag);
			break;
		case TYPE_DELETE_TAG:
			onDeleteTagResult(context, errorCode, tag);
			break;
		case TYPE_NOTIFICATION_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, custom));
			break;
		case TYPE_NOTIFICATION_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, custom,
					intent.getLongExtra(EXTRA_ACTION_TYPE, 0)));
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
