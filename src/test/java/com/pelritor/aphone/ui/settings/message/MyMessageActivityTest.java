/*
 * Robolectric tests of the messages screen against the stub server. Seeded member 1 has six unread
 * messages. Opening the screen loads a first page of five and clears the unread count on the
 * server, and the sixth loads when the list's end is shown. A fresh account with no messages sees
 * the empty view. After a comment naming its member id is posted through the API, a newly opened
 * screen lists one reply titled with Kiddo.
 */
package com.pelritor.aphone.ui.settings.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.artattack.ArtAttackDetailActivity;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.SettingsRoutes;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesPageInAndOpeningTheScreenClearsTheUnreadState() {
		TestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		UserDataConfig.cleanData(context);
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(context, kid, "123456");
		// SettingsRoutes.unread reads the server-side unread count for member 1.
		assertEquals(6, SettingsRoutes.unread("1"));

		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.swipe_target);
		// Both conditions are waited on together: the first page of five has arrived, and opening
		// the screen has cleared the unread count on the server.
		TestSupport.await(() -> list.getCount() == 5 && SettingsRoutes.unread("1") == 0);
		// the sixth comes when the list's end shows
		list.setSelection(4);
		TestSupport.await(() -> list.getCount() == 6);
		// The newest message sits at row 0.
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Tom 回复了你在《Toilet Roll Rocket》的评论", text(newest, R.id.message_title));
		assertEquals("Ta说：Let's make a bigger one.", text(newest, R.id.message_content));
		assertEquals("2016-03-25 11:05:00", text(newest, R.id.message_time));
		// Row 3 is an image reply, shown with fixed text instead of content.
		assertEquals("Ta回复了你一张图片，点击查看。", text(list.getAdapter().getView(3, null, list), R.id.message_content));

		// Opening row 3 starts the detail for video 2 and passes its name as well as its id.
		list.performItemClick(null, 3, 3);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArtAttackDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2L, next.getLongExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_ID, 0));
		assertEquals("Egg Box Caterpillar", next.getStringExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_NAME));
	}

	@Test
	public void aMemberWithoutMessagesSeesTheEmptyViewThenAnothersReply() {
		TestSupport.startServer();
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
		Accounts.loggedIn("secret1");
		MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// The empty view only shows after the load returns; the list stays hidden.
		TestSupport.await(() -> a.findViewById(R.id.message_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.swipe_target).getVisibility());

		final boolean[] sent = { false };
		// The new account's member id is passed as the fifth argument; the test asserts nothing
		// about the callback's data.
		IkidsTVCMSApi.comment(a, "1", 4, "Nice rocket!", UserDataConfig.getInstance(a).getMemberId(), null, false,
				new PelriTorApiCallBack() {
					@Override
					public void onSuccess(Object data) {
						sent[0] = true;
					}
				});
		TestSupport.await(() -> sent[0]);
		synchronized (StubServer.LOCK) { // the video's comment count stays the seeded one for other tests
			StubServer.list("comments").remove(StubServer.find(StubServer.list("comments"), "content", "Nice rocket!"));
		}
		// A second activity is opened because the list loads when the activity is created.
		MyMessageActivity b = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		final ListView list = (ListView) b.findViewById(R.id.swipe_target);
		TestSupport.await(() -> list.getCount() == 1);
		View reply = list.getAdapter().getView(0, null, list);
		assertEquals("Kiddo 回复了你在《Toilet Roll Rocket》的评论", text(reply, R.id.message_title));
		assertEquals("Ta说：Nice rocket!", text(reply, R.id.message_content));
	}
}
