/*
 * Robolectric test of the home screen. It loads the three posters from the stub server and taps
 * each one to see where its type leads. The first opens series detail with its season and series
 * ids, the second asks for login while logged out and opens the player once a user is stored, and
 * the third opens a web page.
 */
package com.pelritor.aphone.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.player.PlayerActivity;
import com.pelritor.aphone.ui.series.detail.SeriesDetailActivity;
import com.pelritor.aphone.ui.web.WebViewActivity;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void homeListsThePostersAndEachTypeLeadsWhereTheCodeSays() {
		TestSupport.startServer();
		// Clearing saved data keeps the second poster's first tap logged out.
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.home_list);
		// The adapter is set only when the server's posters arrive.
		TestSupport.await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		TextView description = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.home_item_description);
		assertEquals("All new episodes of the first season.", description.getText().toString());

		list.performItemClick(null, 0, 0);
		Intent series = shadowOf(home).getNextStartedActivity();
		assertEquals(SeriesDetailActivity.class.getName(), series.getComponent().getClassName());
		assertEquals("1", series.getStringExtra("season_id"));
		assertEquals("1", series.getStringExtra("series_id"));

		list.performItemClick(null, 1, 1);
		// Logged out, the tap starts nothing and shows the login prompt instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.login_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		UserInfo user = new UserInfo();
		user.setMemberId("1");
		user.setUserName("kid");
		// Storing a user is enough for the next tap to start the player, without reopening the
		// screen.
		UserDataConfig.setUserInfo(home, user, "123456");
		list.performItemClick(null, 1, 1);
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

		list.performItemClick(null, 2, 2);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.media.example/pages/about.html", web.getStringExtra("web_url"));
	}
}
