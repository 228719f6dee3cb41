/*
 * Robolectric tests of ClassCommentActivity against the stub server. A logged-in member sees the
 * server's teacher messages newest first, and a second opening of the screen asks only for
 * messages newer than those already kept. The second part is proven by editing an old message on
 * the server and checking that the edit never shows. Before each test, stored user data is cleared
 * and the server started; open builds a fresh activity, and message reads a row's text straight
 * from the adapter.
 */
package com.pelritor.aphone.ui.settings.classcomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClassCommentActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Clearing stored user data keeps a login from an earlier test out, which the logged-out
		// test depends on.
		UserDataConfig.cleanData(app);
		TestSupport.startServer();
	}

	private ListView open() {
		ClassCommentActivity activity = Robolectric.buildActivity(ClassCommentActivity.class,
				new Intent(app, ClassCommentActivity.class)).setup().get();
		return (ListView) activity.findViewById(R.id.list);
	}

	private static String message(ListView list, int row) {
		// getView with a null convertView inflates a fresh row, so the text can be read without
		// the list having laid out any rows.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text_msg)).getText().toString();
	}

	@Test
	public void commentsAreStoredNewestFirstAndASecondOpenAsksOnlyForNewerOnes() {
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(app, kid, "123456");
		final ListView first = open();
		// Loading is asynchronous, so the test waits for the three messages seeded for member 1.
		TestSupport.await(() -> first.getAdapter().getCount() == 3);
		assertEquals("Kiddo can count to twenty in English now.", message(first, 0));
		assertEquals("Kiddo sang the colour song with the whole class.", message(first, 2));

		JsonObject newer = new JsonObject();
		newer.addProperty("id", "9");
		newer.addProperty("member_id", "1");
		newer.addProperty("created_at", "2015-06-03 17:45:00");
		newer.addProperty("message", "Great reading today.");
		// Server threads read the same list, so changes to it are made under StubServer.LOCK.
		synchronized (StubServer.LOCK) {
			StubServer.list("teachMessages").add(newer);
			// a changed old message would come back too if the second request asked for everything
			StubServer.find(StubServer.list("teachMessages"), "id", "1").addProperty("message", "changed");
		}
		try {
			final ListView second = open();
			// Four rows means the three kept messages plus the new one; row 3 still holding the
			// original text shows that message 1 was not fetched again.
			TestSupport.await(() -> second.getAdapter().getCount() == 4);
			assertEquals("Great reading today.", message(second, 0));
			assertEquals("Kiddo sang the colour song with the whole class.", message(second, 3));
		} finally {
			synchronized (StubServer.LOCK) {
				StubServer.list("teachMessages").remove(newer);
				StubServer.find(StubServer.list("teachMessages"), "id", "1")
						.addProperty("message", "Kiddo sang the colour song with the whole class.");
			}
		}
	}

	@Test
	public void loggedOutShowsANoticeAndNoList() {
		// Built with no intent and with no stored user, so the screen shows the not-logged-in
		// notice and never gets an adapter.
		ClassCommentActivity activity = Robolectric.buildActivity(ClassCommentActivity.class).setup().get();
		assertEquals("未登录", ((TextView) activity.findViewById(R.id.text_top)).getText().toString());
		assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
	}
}
