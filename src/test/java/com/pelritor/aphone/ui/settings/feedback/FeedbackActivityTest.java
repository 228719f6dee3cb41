/*
 * Robolectric tests of the feedback screen against the stub server. Messages are keyed by the
 * device uid that FeedbackAgent gives for the application. onServer filters the server's feedback
 * list by that uid, and devReply adds developer replies for the same uid. lastRow waits for a
 * given row count and reports the text of the last row and which side it sits on. The tests cover
 * refusing empty or offline sends, a successful send, and replies that arrive both on opening and
 * on a later poll.
 */
package com.pelritor.aphone.ui.settings.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelritor.aphone.TestSupport;
import com.ralnozo.aphone.R;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private FeedbackActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private void open() {
		activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// lastRow reads this field, so open must run first.
		list = (ListView) activity.findViewById(R.id.feedback_list);
	}

	/** Waits until the list shows {@code count} rows and gives the text and side of the last one. */
	private String lastRow(final int count) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
		View row = list.getAdapter().getView(count - 1, null, list);
		// The member's own messages show the item_right layout with their text in text2; developer
		// replies keep text1.
		boolean mine = row.findViewById(R.id.item_right).getVisibility() == View.VISIBLE;
		return (mine ? "me: " : "dev: ") + ((TextView) row.findViewById(mine ? R.id.text2 : R.id.text1)).getText();
	}

	/** This device's messages as the server holds them. */
	private static JsonArray onServer() {
		synchronized (StubServer.LOCK) {
			// The same FeedbackAgent uid that devReply writes under, so sent messages and seeded
			// replies share one device key.
			String device = new FeedbackAgent(RuntimeEnvironment.getApplication()).getUid();
			return StubServer.filter(StubServer.list("feedback"), "device", device);
		}
	}

	@Test
	public void emptyOrOfflineFeedbackIsRefusedAndASentOneIsListed() {
		open();
		// Empty content is refused with a toast before any request is made.
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the send is refused with the http_0_code string, and nothing
		// reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		((TextView) activity.findViewById(R.id.et_content)).setText("Offline");
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals(activity.getString(R.string.http_0_code), ShadowToast.getTextOfLatestToast());
		assertEquals(0, onServer().size());
		// The network is restored before the real send, which otherwise would be refused too.
		shadowOf(cm).setActiveNetworkInfo(network);

		((TextView) activity.findViewById(R.id.et_number)).setText("kid@example.com");
		((TextView) activity.findViewById(R.id.et_content)).setText("More dinosaurs please");
		activity.findViewById(R.id.feedback_submit).performClick();
		assertEquals("me: More dinosaurs please", lastRow(1));
		// A successful send clears the content field.
		assertEquals("", ((TextView) activity.findViewById(R.id.et_content)).getText().toString());
		JsonObject stored = onServer().get(0).getAsJsonObject();
		assertEquals("More dinosaurs please", stored.get("content").getAsString());
		// The contact is stored as a JSON string that wraps the typed value under the key plain.
		assertEquals("{\"plain\":\"kid@example.com\"}", stored.get("contact").getAsString());
	}

	@Test
	public void repliesHeldByTheServerArriveAtOnceAndOnEachPoll() {
		// The reply is seeded before the screen opens, so the first load already shows it.
		devReply("Thanks for writing!");
		open();
		assertEquals("dev: Thanks for writing!", lastRow(1));

		devReply("Dinosaurs come next month.");
		// Advancing the main looper clock by five seconds runs the screen's scheduled poll, which
		// brings in the second reply as row 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("dev: Dinosaurs come next month.", lastRow(2));
	}

	private static void devReply(String content) {
		synchronized (StubServer.LOCK) {
			JsonObject reply = new JsonObject();
			// nextId picks the next free reply_id in the feedback list.
			reply.addProperty("reply_id", StubServer.nextId(StubServer.list("feedback"), "reply_id"));
			reply.addProperty("device", new FeedbackAgent(RuntimeEnvironment.getApplication()).getUid());
			reply.addProperty("type", "dev_reply");
			reply.addProperty("content", content);
			StubServer.list("feedback").add(reply);
		}
	}
}
