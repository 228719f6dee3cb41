/*
 * Robolectric tests for the series detail screen, opened as from the series list for series 1 with
 * the stub server running and no user logged in. A header row comes before the episodes, so the
 * adapter counts the episodes plus one and row shifts each index by one. The tests cover which
 * season opens, choosing another season from a popup, the login prompt before playback, the extras
 * handed to the player, and sharing the season.
 */
package com.pelritor.aphone.ui.series.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.pelritor.aphone.ui.player.PlayerActivity;
import com.ralnozo.aphone.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {

	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Logs out before each test, so playback asks for a login until login is called.
		UserDataConfig.cleanData(app);
	}

	/** Opens series 1 as the series list or a poster does and waits for its episodes. */
	private SeriesDetailActivity open(String seasonId, int episodes) {
		// A null season id opens the first season; a given id opens that season, as a poster
		// would.
		Intent it = new Intent(app, SeriesDetailActivity.class);
		it.putExtra("source", PlayUtil.VIEW_FROM_SERIESLIST);
		it.putExtra("series_id", "1");
		it.putExtra("series_name", "Little Explorers");
		it.putExtra("season_id", seasonId);
		SeriesDetailActivity a = Robolectric.buildActivity(SeriesDetailActivity.class, it).setup().get();
		final ListView list = list(a);
		// The list fills asynchronously; the count of 1 + episodes includes the header row.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + episodes);
		return a;
	}

	private static ListView list(SeriesDetailActivity a) {
		return (ListView) a.findViewById(R.id.series_detail_list);
	}

	/** The row of the n-th episode (the header comes first). */
	private static View row(SeriesDetailActivity a, int n) {
		ListView list = list(a);
		// Builds a fresh view for adapter position n + 1, so callers number the episodes from
		// zero.
		return list.getAdapter().getView(n + 1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	private void login() {
		UserInfo info = new UserInfo();
		info.setMemberId("1");
		info.setUserName("kid");
		UserDataConfig.setUserInfo(app, info, "123456");
	}

	@Test
	public void opensTheFirstSeasonOrThePostersSeasonWithItsEpisodes() {
		SeriesDetailActivity a = open(null, 3);
		assertEquals("Little Explorers", text(a.getWindow().getDecorView(), R.id.centerText));
		assertEquals("Little Explorers Season 1", text(a.getWindow().getDecorView(), R.id.series_detail_title_en));
		assertEquals("第1季", text(a.getWindow().getDecorView(), R.id.series_detail_season));
		assertEquals("The Big Tree", text(row(a, 0), R.id.series_detail_episode_title));
		assertEquals("Lost in the Woods", text(row(a, 2), R.id.series_detail_episode_title));
		// episode 1 is free and has a quiz; episode 3 is paid without one
		assertEquals(View.VISIBLE, shown(row(a, 0), R.id.series_detail_episode_free));
		assertEquals(View.VISIBLE, shown(row(a, 0), R.id.series_detail_episode_quiz));
		assertEquals(View.GONE, shown(row(a, 2), R.id.series_detail_episode_free));
		assertEquals(View.GONE, shown(row(a, 2), R.id.series_detail_episode_quiz));

		// Season 2 has two episodes.
		SeriesDetailActivity fromPoster = open("2", 2);
		assertEquals("第2季", text(fromPoster.getWindow().getDecorView(), R.id.series_detail_season));
		assertEquals("Shells and Sand", text(row(fromPoster, 0), R.id.series_detail_episode_title));
	}

	@Test
	public void aPickedSeasonListsItsEpisodesAndATapPlaysOneLoggedIn() {
		SeriesDetailActivity a = open(null, 3);
		a.findViewById(R.id.series_detail_season).performClick();
		ListView seasons = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.series_detail_season_list);
		assertEquals(2, seasons.getAdapter().getCount());
		seasons.performItemClick(seasons.getAdapter().getView(1, null, seasons), 1, 1);
		final ListView list = list(a);
		// Two episodes of season 2 plus the header make three rows.
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("The Windy Hill", text(row(a, 1), R.id.series_detail_episode_title));
		// reopened, the chooser marks season 2 even on a recycled row, and no other
		a.findViewById(R.id.series_detail_season).performClick();
		// A row built fresh for season 0, which is not the chosen one, has a transparent
		// background.
		View recycled = seasons.getAdapter().getView(0, null, seasons);
		assertEquals(0, ((ColorDrawable) recycled.getBackground()).getColor());
		// Passing that row back as convertView for position 1 checks that a reused view gets the
		// chosen season's highlight instead of keeping its old background.
		recycled = seasons.getAdapter().getView(1, recycled, seasons);
		assertEquals(0xFFAAE1DE, ((ColorDrawable) recycled.getBackground()).getColor());

		// logged out: the login prompt, no player
		list.performItemClick(row(a, 1), 2, 1);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.login_prompt), shadowOf(prompt).getMessage().toString());
		// No player opens while logged out.
		assertNull(shadowOf(a).getNextStartedActivity());

		login();
		// Position 2 is the second episode, after the header.
		list.performItemClick(row(a, 1), 2, 1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("5", play.getStringExtra("episode_id"));
		assertEquals("1", play.getStringExtra("series_id"));
		assertEquals("2", play.getStringExtra("season_id"));
		assertEquals(PlayUtil.VIEW_FROM_SERIESLIST, play.getStringExtra("source"));
		assertEquals("The Windy Hill", play.getStringExtra("video_name"));
		// The boolean defaults are the opposite of the expected values, so a missing extra fails
		// the check.
		assertTrue(play.getBooleanExtra("is_pay", false));
		assertFalse(play.getBooleanExtra("has_quiz", true));
	}

	@Test
	public void shareSendsTheSeasonsTextAndCover() {
		SeriesDetailActivity a = open(null, 3);
		a.findViewById(R.id.rightBtn).performClick();
		// The right title button opens the share popup; the chosen target records a post, and the
		// last recorded post is checked.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin).performClick();
		UMSocialService.Post post = UMSocialService.SENT.get(UMSocialService.SENT.size() - 1);
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, post.media);
		// The text is the share_content string filled with the series name and the season label.
		assertEquals(a.getString(R.string.share_content, "小小探险家 第一季"), post.text);
		assertEquals("http://api.media.example/images/season-1.png", post.imageUrl);
	}
}
