/*
 * Robolectric tests of the push receiver. Each case broadcasts a push intent, runs the main looper
 * so the receiver handles it, then reads the newest toast. Message, registration and notification
 * feedback paths are each checked by the toast text they produce.
 */
package com.pelritor.aphone.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XGCustomPushReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a push intent with fixed content "hello" plus the given type, custom JSON and action
	 * type, broadcasts it and returns the latest toast text.
	 */
	private String deliver(String action, int type, String custom, long actionType) {
		Intent intent = new Intent(action);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "hello");
		intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, actionType);
		app.sendBroadcast(intent);
		// The broadcast is only delivered when the main looper runs, so the toast exists after
		// this call.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aTextMessageIsShown() {
		String text = deliver(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, 0, "{\"key\":\"v\"}", 0);
		assertTrue(text.startsWith("\u6536\u5230\u6d88\u606f:"));
		assertTrue(text.contains("hello"));
		// malformed custom content is only printed
		assertTrue(deliver(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, 0, "{", 0).contains("hello"));
	}

	@Test
	public void registeringHandsTheTokenOnAndTheReceiverShowsIt() {
		final String[] token = new String[1];
		// The token handed to onSuccess is kept so the receiver's registration toast can be
		// matched against it.
		XGPushManager.registerPush(app, new XGIOperateCallback() {
			public void onSuccess(Object data, int flag) {
				token[0] = (String) data;
			}

			public void onFail(Object data, int errCode, String msg) {
			}
		});
		// Runs the queued registration result so both the callback and the receiver have acted
		// before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text.contains(token[0]));
		assertTrue(text.endsWith("\u6ce8\u518c\u6210\u529f"));
	}

	@Test
	public void shownAndClickedNotificationsAreShown() {
		String action = XGPushBaseReceiver.ACTION_FEEDBACK;
		// A shown notification with no custom content still produces a toast containing the
		// message text.
		assertTrue(deliver(action, XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED, null, 0).contains("hello"));

		assertTrue(deliver(action, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, "{\"key\":\"v\"}", 0).startsWith("\u901a\u77e5\u88ab\u6253\u5f00 :"));
		// The count covers every toast shown in this test so far, across both deliveries.
		assertEquals(3, ShadowToast.shownToastCount());
		// The same clicked type with action type 2 yields the other prefix, so the branch depends
		// on the action type, not on the intent type.
		assertTrue(deliver(action, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, null, 2).startsWith("\u901a\u77e5\u88ab\u6e05\u9664 :"));
		// any other action type leaves the last toast empty
		assertEquals("", deliver(action, XGPushBaseReceiver.TYPE_NOTIFICATION_CLICKED, null, 1));
	}
}
