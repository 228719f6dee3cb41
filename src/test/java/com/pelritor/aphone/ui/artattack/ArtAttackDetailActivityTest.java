/*
 * Robolectric tests for the show-video detail screen against the stub server. open starts the
 * screen for a show video id and name and waits until the bottom bar is visible, which happens
 * once the server's answer is applied. The helpers read the server's stored videos and favourites
 * under its lock, so screen values can be checked against the data. setUp clears saved user data
 * and starts the server, so each test begins logged out. Taps are checked through the intent each
 * one starts, and the favourite icon through the resource it was built from.
 */
package com.pelritor.aphone.ui.artattack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.player.PlayerActivity;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.web.WebViewActivity;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArtAttackDetailActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Tests begin logged out; the favourite test logs in only after checking the logged-out
		// path.
		UserDataConfig.cleanData(app);
		TestSupport.startServer();
	}

	/** The detail of show video 1 as its intent opens it, once the server has answered. */
	private ArtAttackDetailActivity open(long id) {
		Intent intent = new Intent(app, ArtAttackDetailActivity.class);
		intent.putExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_ID, id);
		intent.putExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_NAME, "Lion");
		final ArtAttackDetailActivity a = Robolectric.buildActivity(ArtAttackDetailActivity.class, intent).setup().get();
		// The bottom bar becoming visible marks that the detail data has loaded.
		TestSupport.await(() -> a.findViewById(R.id.art_attack_bottom).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static JsonObject video(String id) {
		synchronized (StubServer.LOCK) {
			return StubServer.find(StubServer.list("showVideos"), "showVideoId", id);
		}
	}

	/**
	 * Counts this member's favourites for one show video, so a duplicate add would show as 2.
	 */
	private static int favorites(String memberId, String showVideoId) {
		synchronized (StubServer.LOCK) {
			int n = 0;
			for (Object o : StubServer.filter(StubServer.list("favorites"), "memberId", memberId)) {
				n += showVideoId.equals(StubServer.str((JsonObject) o, "showVideoId")) ? 1 : 0;
			}
			return n;
		}
	}

	/**
	 * Index 1 of the compound drawables is the top one; its resource id tells the checked icon
	 * from the plain one.
	 */
	private static int favouriteIcon(Activity a) {
		Drawable top = ((TextView) a.findViewById(R.id.art_attack_favorite)).getCompoundDrawables()[1];
		return shadowOf(top).getCreatedFromResId();
	}

	@Test
	public void showsTheServersVideoWithStepsAndRelatedVideosAndOpensEachPart() {
		ArtAttackDetailActivity a = open(1);
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		assertEquals("Paper Plate Lion", text(a, R.id.art_attack_detail_title));
		// The share count shown is compared with the server's value, not a fixed number.
		assertEquals(video("1").get("shareCount").getAsString(), text(a, R.id.art_attack_share_count));
		GridView steps = (GridView) a.findViewById(R.id.art_attack_detail_step);
		assertEquals(4, steps.getAdapter().getCount());
		// Step numbers are one-based: position 1 shows "2".
		assertEquals("2", ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.art_attack_detail_step_index)).getText().toString());

		// a step opens the picture viewer there
		steps.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());
		// The viewer opens at the tapped step, with all four step images.
		assertEquals(1, next.getIntExtra(ImageDetailActivity.EXTRA_POSITION, -1));
		assertEquals(4, next.getStringArrayListExtra(ImageDetailActivity.EXTRA_IMAGES).size());

		a.findViewById(R.id.art_attack_comment).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ArtAttackCommentActivity.class.getName(), next.getComponent().getClassName());
		// The comment screen gets the same show video id as a long.
		assertEquals(1L, next.getLongExtra(ArtAttackCommentActivity.EXTRA_SHOW_VIDEO, 0));

		a.findViewById(R.id.art_attack_buy).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// The buy button opens the video's product URL in the web view.
		assertEquals(video("1").get("productURL").getAsString(), next.getStringExtra("web_url"));

		// related videos 2 and 3 follow the header row (two cells) in the grid
		GridView grid = (GridView) a.findViewById(R.id.art_attack_detail_list);
		assertEquals(6, grid.getAdapter().getCount());
		// Positions 0 and 1 are header cells, so position 3 is the second related video, id 3.
		grid.performItemClick(null, 3, 3);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(3L, next.getLongExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_ID, 0));
		assertEquals("Sock Puppet Friend", next.getStringExtra(ArtAttackDetailActivity.EXTRA_SHOW_VIDEO_NAME));
		// Opening a related video finishes this screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void favouriteLoggedOutOpensLoginAndLoggedInSetsThenClearsIt() {
		ArtAttackDetailActivity a = open(2);
		a.findViewById(R.id.art_attack_favorite).performClick();
		// A logged-out tap goes to login rather than to the server.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(app, kid, "123456");
		// Reopened after logging in so the screen reads the stored user.
		final ArtAttackDetailActivity b = open(2);
		assertEquals(R.drawable.art_attack_favorite, favouriteIcon(b));
		b.findViewById(R.id.art_attack_favorite).performClick();
		// The icon turns checked only after the server has answered.
		TestSupport.await(() -> favouriteIcon(b) == R.drawable.art_attack_favorite_checked);
		assertEquals(1, favorites("1", "2"));
		// the new favourite's id lets the second tap remove it
		b.findViewById(R.id.art_attack_favorite).performClick();
		TestSupport.await(() -> favouriteIcon(b) == R.drawable.art_attack_favorite);
		assertEquals(0, favorites("1", "2"));
		// No login screen starts while logged in.
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void aCompletedShareRaisesTheShareCount() {
		ArtAttackDetailActivity a = open(4);
		// Read before sharing so the test needs a rise of exactly one.
		final int before = video("4").get("shareCount").getAsInt();
		a.findViewById(R.id.art_attack_share).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.share_weixin).performClick();
		// The count is checked on the server's stored video, not on the screen.
		TestSupport.await(() -> video("4").get("shareCount").getAsInt() == before + 1);
	}

	@Test
	public void playStartsThePlayerOnTheVideosUrl() {
		String url = video("1").get("videoURL").getAsString();
		// Registers the video URL with a 180000 ms duration so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
		// Reports a connected Wi-Fi network before the player starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ArtAttackDetailActivity a = open(1);
		a.findViewById(R.id.art_attack_detail_play).performClick();
		// The player is built from the intent the play button started.
		final PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) p.findViewById(R.id.video_surfaceview);
		// Robolectric does not create surfaces itself, so each registered callback is told the
		// surface exists.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		// mPlayer is private and may not exist yet, so it is read by reflection and checked for
		// null first.
		TestSupport.await(() -> ReflectionHelpers.getField(p, "mPlayer") != null
				&& ((MediaPlayer) ReflectionHelpers.getField(p, "mPlayer")).isPlaying());
		assertEquals(url, shadowOf((MediaPlayer) ReflectionHelpers.getField(p, "mPlayer")).getSourceUri().toString());
		assertEquals("Paper Plate Lion", text(p, R.id.video_title));
	}
}
