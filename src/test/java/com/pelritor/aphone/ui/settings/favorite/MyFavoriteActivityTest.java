/*
 * Robolectric tests of the favourites screen, checked both on screen and on the stub server. setUp
 * registers and logs in a fresh account and favourites videos 1 to 4 through the API, one call at
 * a time. It then opens MyFavoriteActivity and waits for four rows. The helpers build rows from
 * the adapter, count ticked checkboxes, and list the server's favourites for this member, so each
 * assertion can compare the screen with the server. Because the account is new for each test, no
 * favourites carry over between tests.
 */
package com.pelritor.aphone.ui.settings.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.artattack.ArtAttackDetailActivity;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {

	/**
	 * Member id of the fresh account, used to filter the server's shared favourites list.
	 */
	private String memberId;
	private MyFavoriteActivity a;
	private ListView list;

	/** A new account that favourites videos 1 to 4 in turn, and its favourites screen. */
	@Before
	public void setUp() {
		TestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		UserDataConfig.cleanData(context);
		Accounts.loggedIn("secret1");
		memberId = UserDataConfig.getInstance(context).getMemberId();
		// A bare activity, serving only as the context the API call needs.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (int id = 1; id <= 4; id++) {
			// A one-element array lets the anonymous callback set a flag that the final local
			// captures.
			final boolean[] done = { false };
			IkidsTVCMSApi.favorite(host, memberId, "" + id, false, new PelriTorApiCallBack() {
				@Override
				public void onSuccess(Object data) {
					done[0] = true;
				}
			});
			// Waiting for each call before sending the next fixes the order on the server, 1 to 4.
			// The screen lists newest first, so row 0 is video 4.
			TestSupport.await(() -> done[0]);
		}
		a = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		list = (ListView) a.findViewById(R.id.swipe_target);
		// Rows arrive asynchronously after the activity starts.
		TestSupport.await(() -> list.getCount() == 4);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private List<String> serverFavorites() {
		// Iteration happens under StubServer.LOCK because server threads may change the list
		// meanwhile.
		synchronized (StubServer.LOCK) {
			List<String> ids = new ArrayList<String>();
			for (JsonElement e : StubServer.filter(StubServer.list("favorites"), "memberId", memberId)) {
				ids.add(StubServer.str(e.getAsJsonObject(), "showVideoId"));
			}
			return ids;
		}
	}

	/**
	 * Each row is rebuilt from the adapter, so the count reflects the adapter's ticked state
	 * rather than views on screen.
	 */
	private int ticked() {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			n += ((CheckBox) row(i).findViewById(R.id.favorite_item_checkbox)).isChecked() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void favouritesPageInAndADeletedOneIsGoneFromTheServer() {
		View first = row(0);
		assertEquals("Toilet Roll Rocket", text(first, R.id.favorite_item_name));
		assertEquals("60", text(first, R.id.favorite_item_visit));
		assertEquals("02:40", text(first, R.id.favorite_item_duration));
		// Outside editing mode the checkbox is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.favorite_item_checkbox).getVisibility());
		// Clicking position 0 opens the detail for video 4, the last one favourited.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArtAttackDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4L, next.getLongExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_ID, 0));

		// rightBtn switches to editing, and its label becomes Cancel.
		a.findViewById(R.id.rightBtn).performClick();
		assertEquals("Cancel", ((TextView) a.findViewById(R.id.rightBtn)).getText().toString());
		// In editing mode a click ticks the row instead of opening it; row 1 is video 3.
		list.performItemClick(null, 1, 1);
		assertEquals("Sock Puppet Friend", text(row(1), R.id.favorite_item_name));
		assertEquals(1, ticked());
		a.findViewById(R.id.favorite_delete).performClick();
		TestSupport.await(() -> list.getCount() == 3);
		// Video 3 is gone, and the rest keep their server order.
		assertEquals("[1, 2, 4]", serverFavorites().toString());
		// The row that was at position 2 has moved up to position 1.
		assertEquals("Egg Box Caterpillar", text(row(1), R.id.favorite_item_name));
	}

	@Test
	public void selectAllTicksEveryRowAndDeletingThemAllEndsEditing() {
		a.findViewById(R.id.rightBtn).performClick();
		// The footer appears, with delete disabled while nothing is ticked.
		assertEquals(View.VISIBLE, a.findViewById(R.id.favorite_footer).getVisibility());
		assertFalse(a.findViewById(R.id.favorite_delete).isEnabled());
		Button all = (Button) a.findViewById(R.id.favorite_all);
		// The same button toggles: the first press ticks all four and changes its label, and a
		// second press clears them.
		all.performClick();
		assertEquals(4, ticked());
		assertEquals("Unselect all", all.getText().toString());
		all.performClick();
		assertEquals(0, ticked());
		assertEquals("Select all", all.getText().toString());

		all.performClick();
		assertTrue(a.findViewById(R.id.favorite_delete).isEnabled());
		a.findViewById(R.id.favorite_delete).performClick();
		// All four are deleted in one request.
		TestSupport.await(() -> list.getCount() == 0);
		assertTrue(serverFavorites().isEmpty());
		// An emptied list ends editing: both the footer and the right button are hidden.
		assertEquals(View.GONE, a.findViewById(R.id.favorite_footer).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rightBtn).getVisibility());
	}
}
