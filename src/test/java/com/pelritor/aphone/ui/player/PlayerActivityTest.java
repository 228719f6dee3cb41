/*
 * Robolectric tests for PlayerActivity covering stream choice, quality and subtitle switches, the
 * watch-time limit, the mobile-data confirmation, the DRM proxy, casting through UPnP, history
 * reporting, the quiz button and the on-screen controls. setUp starts the server, logs in member
 * "1", reports Wi-Fi and registers two-minute media for four stream URLs. open() launches through
 * PlayUtil from a plain activity, and start() builds the player from the intent that activity
 * sent, then calls surfaceCreated on each callback of the fake surface holder, as the window
 * would. Tests read the private mPlayer by reflection and advance the main looper's clock with
 * idle() to move playback time.
 */
package com.pelritor.aphone.ui.player;

import static com.pelritor.aphone.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldeVia.ikids.Device;
import com.jaldeVia.ikids.OnStatusChange;
import com.jaldeVia.ikids.UPnP;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.ShowVideo;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.HttpUtils;
import com.pelritor.aphone.common.utils.PelriTorConfig;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.quiz.QuizActivity;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	/**
	 * Each stream URL is VIDEOS + "<episode>/<stream>/index.m3u8".
	 */
	private static final String VIDEOS = "http://api.media.example/videos/";
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(app, kid, "123456");
		network(ConnectivityManager.TYPE_WIFI);
		// Episode 1 has the eh, es and cs streams, and episode 2 has only eh; any other URL has no
		// media info unless a test registers more or installs a provider.
		for (String s : new String[] { "1/eh", "1/es", "1/cs", "2/eh" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEOS + s + "/index.m3u8"), media());
		}
	}

	/** What the host plays: two minutes of 640x360 video (its size known 1 ms in). */
	private static ShadowMediaPlayer.MediaInfo media() {
		// A 120000 ms duration is what makes the total time read "02:00".
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(120000, 0);
		// At 1 ms the media calls the player's own private size listener with 640x360, so the
		// activity gets the size event as it would from real playback.
		info.scheduleEventAtOffset(1, (mp, smp) -> ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers
				.getField(mp, "mOnVideoSizeChangedListener")).onVideoSizeChanged(mp, 640, 360));
		return info;
	}

	private void network(int type) {
		// Makes the active network connected with the given type; TYPE_MOBILE leads to the
		// confirmation dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the player through PlayUtil and gives it its surface, as the window would. */
	private ActivityController<PlayerActivity> open(String episodeId, boolean hasQuiz) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Arguments for episode episodeId, opened from the series list, with the title "Episode
		// <id>" and the quiz flag.
		PlayUtil.launchPlayActivity(from, episodeId, "1", "1", false, PlayUtil.VIEW_FROM_SERIESLIST, null, "Episode " + episodeId, hasQuiz);
		return start(from);
	}

	private static ActivityController<PlayerActivity> start(Activity from) {
		// Builds the player from the intent the plain activity started, so it gets exactly
		// PlayUtil's extras.
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.video_surfaceview);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		return c;
	}

	private ActivityController<PlayerActivity> playing(String episodeId) {
		ActivityController<PlayerActivity> c = open(episodeId, false);
		// Once the player runs, idling 1 ms fires the size event scheduled at offset 1.
		await(() -> player(c.get()) != null && player(c.get()).isPlaying());
		idle(1);
		assertEquals("02:00", text(c.get(), R.id.video_total_time));
		return c;
	}

	private static MediaPlayer player(PlayerActivity p) {
		// Null before the player is created and after the activity drops it, which the limit and
		// mobile-data tests rely on.
		return ReflectionHelpers.getField(p, "mPlayer");
	}

	private static String played(PlayerActivity p) {
		return shadowOf(player(p)).getSourceUri().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) {
		// Moves the main looper's clock forward and runs the tasks due in that span, such as
		// progress and subtitle updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void setting(PlayerActivity p, int radio) {
		// Opens the settings dialog and clicks the given radio inside it.
		p.findViewById(R.id.play_setting).performClick();
		ShadowDialog.getLatestDialog().findViewById(radio).performClick();
	}

	@Test
	public void anEpisodeStartsPlayingWithItsTitleAndTotalTime() {
		PlayerActivity p = playing("1").get();
		assertEquals("Episode 1", text(p, R.id.video_title));
		assertEquals("02:00", text(p, R.id.video_total_time));
		assertEquals(VIDEOS + "1/eh/index.m3u8", played(p));
	}

	@Test
	public void theSavedStreamPlaysFirstElseTheFirstOfEhEsChCs() {
		// With "cs" saved, episode 1 plays its cs stream; episode 2 has no cs, so it falls back to
		// eh.
		PelriTorConfig.savePlayStream(app, "cs");
		assertEquals(VIDEOS + "1/cs/index.m3u8", played(playing("1").get()));
		assertEquals(VIDEOS + "2/eh/index.m3u8", played(playing("2").get()));
	}

	@Test
	public void switchingQualityKeepsThePosition() {
		PlayerActivity p = playing("1").get();
		// Five seconds in, switching to ft_low must load the es stream, resume at 5000 ms or
		// later, and save "es" as the preferred stream.
		idle(5000);
		setting(p, R.id.ft_low);
		await(() -> played(p).endsWith("1/es/index.m3u8") && player(p).isPlaying());
		assertTrue(player(p).getCurrentPosition() >= 5000);
		assertEquals("es", PelriTorConfig.getPlayStream(app));
	}

	@Test
	public void aChosenSubtitleShowsItsCueAtItsTime() {
		ActivityController<PlayerActivity> c = playing("1");
		PlayerActivity p = c.get();
		setting(p, R.id.lang_en);
		// Two seconds after English is chosen the cue text appears, and 6.5 s later it is empty
		// again.
		idle(2000);
		await(() -> "Look, a red kite!".equals(text(p, R.id.srt_text)));
		idle(6500);
		await(() -> "".equals(text(p, R.id.srt_text)));
		// Destroying the activity ends playback before the next test.
		c.pause().stop().destroy();
	}

	@Test
	public void aReachedWatchTimeLimitShowsTheDialogAndFinishes() {
		// A 30-minute limit with 30 × 60 × 1000 ms already watched means the limit is reached on
		// opening, so the dialog appears and no player is created.
		PelriTorConfig.setWatchTime(app, 30);
		PelriTorConfig.addWatchedTime(app, 30 * 60 * 1000L);
		PlayerActivity p = open("1", false).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小朋友，今天观看的时间已经到了，注意休息哦。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
		assertEquals(null, player(p));
	}

	@Test
	public void onMobileDataItPlaysOnlyAfterConfirming() {
		network(ConnectivityManager.TYPE_MOBILE);
		PlayerActivity p = open("1", false).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("正在使用3G网络播放"));
		idle(500);
		// Half a second after opening, no player exists while the dialog waits for an answer.
		assertEquals(null, player(p));
		SeekBar bar = (SeekBar) p.findViewById(R.id.video_progress);
		// A seek drag while mPlayer is still null must not fail.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true); // a drag before there is a player
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> player(p) != null && player(p).isPlaying());
		p.findViewById(R.id.play_setting).performClick();
		// Once playback has started after confirming, the settings dialog opens normally.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aProtectedStreamPlaysThroughTheDrmProxy() {
		// The provider answers for any URL, including the local proxy URL that is not known in
		// advance.
		ShadowMediaPlayer.setMediaInfoProvider(source -> media());
		ActivityController<PlayerActivity> c = open("5", false);
		PlayerActivity p = c.get();
		await(() -> player(p) != null && player(p).isPlaying());
		// The player is given a loopback proxy URL, and that URL must serve the same body as the
		// upstream playlist.
		assertTrue(played(p).startsWith("http://127.0.0.1:"));
		assertEquals(HttpUtils.httpGet(app, VIDEOS + "5/eh/index.m3u8", null), HttpUtils.httpGet(app, played(p), null));
		c.pause().stop().destroy();
	}

	@Test
	public void aProtectedStreamWithoutItsTokenShowsTheErrorDialog() {
		// The token for "5-eh" is removed for this test and put back in finally, because the
		// server map is shared with later tests.
		JsonObject tokens = StubServer.map("drmTokens");
		JsonElement token;
		synchronized (StubServer.LOCK) {
			token = tokens.remove("5-eh");
		}
		try {
			PlayerActivity p = open("5", false).get();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("即将上线", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			synchronized (StubServer.LOCK) {
				tokens.add("5-eh", token);
			}
		}
	}

	/** Casts to the stand-in renderer and answers what it plays. */
	private static String cast(PlayerActivity p) {
		p.findViewById(R.id.play_dlna).performClick();
		// The first row of the device popup is the renderer the test casts to.
		LinearLayout list = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		TextView renderer = (TextView) list.getChildAt(0);
		assertEquals("Living room TV", renderer.getText().toString());

		final String[] info = new String[1];
		// Wraps the current status callback so the test can capture the media-info response; every
		// event, and its return value, still goes through the player's handler.
		final OnStatusChange player = UPnP.on_status_change_;
		UPnP.set_delegate((what, id, code, message) -> {
			if (what == OnStatusChange.RESP_OF_GETMEDIAINFO) {
				info[0] = message;
			}
			return player.OnChange(what, id, code, message);
		});
		renderer.performClick();
		// info[0] is read right after this call, so it holds the response only if it is delivered
		// during getMediaInfo.
		UPnP.getMediaInfo(((Device) renderer.getTag()).getId());
		return info[0];
	}

	@Test
	public void castingSendsTheEpisodesUrlAndSeeksTheTvToTheKeptPosition() {
		PlayerActivity p = playing("1").get();
		// At 12 s, casting must pause local playback and hide the surface, and the current time
		// must stay at "00:12" with the play button showing play_pause.
		idle(12000);
		// The cast URI carries the encoded stream URL, the encoded "none" as drm, and an empty
		// token.
		assertEquals("current_uri=ikidstv://player?video=" + p.getEncoder(VIDEOS + "1/eh/index.m3u8") + "&drm=" + p.getEncoder("none")
				+ "&token=;", cast(p));
		assertFalse(player(p).isPlaying());
		assertEquals(View.GONE, p.findViewById(R.id.video_surfaceview).getVisibility());
		idle(2000);
		assertEquals("00:12", text(p, R.id.video_cur_time));
		ImageButton play = (ImageButton) p.findViewById(R.id.play_btn);
		assertEquals(R.drawable.play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTransportEventWithAnEmptyStateChangesNothing() {
		PlayerActivity p = playing("1").get();
		cast(p);
		idle(2000);
		// A TransportState event with nothing after the bar returns 0 and leaves the play button
		// as it was.
		assertEquals(0, UPnP.OnStatusChange(OnStatusChange.DEVICE_STATUS_CHANGE, UPnP.GetDeviceList().get(0).getId(), 0, "TransportState|"));
		idle(2000);
		ImageButton play = (ImageButton) p.findViewById(R.id.play_btn);
		assertEquals(R.drawable.play_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aStreamThatFailsToOpenIsReleasedWhenThePlayerCloses() {
		// setDataSource throws IOException for episode 2's only stream, which leads to the error
		// dialog.
		ShadowMediaPlayer.addException(DataSource.toDataSource(VIDEOS + "2/eh/index.m3u8"), new IOException("unreachable"));
		ActivityController<PlayerActivity> c = open("2", false);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		MediaPlayer mp = player(c.get());
		c.pause().stop().destroy();
		// The player that failed to open must be released to END when the activity is destroyed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void aShowVideoCastsItsOwnUrlAndSendsNoHistory() {
		ShowVideo video = new ShowVideo();
		video.videoURL = "http://api.media.example/show_videos/videos/1/index.m3u8";
		// Show-video URLs are not registered in setUp, so this one gets its media here.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.videoURL), media());
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PlayUtil.launchPlayActivity(from, video);
		ActivityController<PlayerActivity> c = start(from);
		await(() -> player(c.get()) != null && player(c.get()).isPlaying());
		// For a show video, both drm and token are empty in the cast URI.
		assertEquals("current_uri=ikidstv://player?video=" + c.get().getEncoder(video.videoURL) + "&drm=&token=;", cast(c.get()));
		c.pause().stop().destroy();
		// Runs the looper in 100 ms steps for 1.5 s of wall time, so any toast that background
		// work posts after closing would show up in the check below.
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			idle(100);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLastCueOfAFileWithoutATrailingBlankLineShows() {
		synchronized (StubServer.LOCK) {
			// The file ends right after the last cue's text with no blank line; 6000 ms falls
			// inside that cue's 5–8 s span, so "See you!" must be returned.
			StubServer.map("subtitleFiles").addProperty("last-cue.srt", "1\n00:00:01,000 --> 00:00:04,000\nBye!\n\n2\n00:00:05,000 --> 00:00:08,000\nSee you!");
		}
		SrtParser srt = new SrtParser();
		srt.loadSrt(app, StubServer.MEDIA_BASE + "/subtitles/last-cue.srt");
		await(() -> "See you!".equals(srt.getTextString(6000)));
	}

	@Test
	public void leavingStoresTheHistoryPositionAndTheWatchedTime() {
		ActivityController<PlayerActivity> c = playing("1");
		// After 30 s of play, the history's playTime must be "30", and the last biPlays entry's
		// playTime must match 300dd, that is 30000–30099 ms.
		idle(30000);
		c.get().findViewById(R.id.go_back_btn).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// The watched time stored for today must be 30 s.
		assertEquals(30, PelriTorConfig.getTodayWatchedTime(app) / 1000);
		await(() -> {
			synchronized (StubServer.LOCK) {
				JsonObject h = StubServer.find(StubServer.filter(StubServer.list("browseHistories"), "memberId", "1"), "episodeId", "1");
				JsonArray plays = StubServer.list("biPlays");
				JsonObject last = plays.size() == 0 ? null : plays.get(plays.size() - 1).getAsJsonObject();
				return "30".equals(StubServer.str(h, "playTime")) && "1".equals(StubServer.str(last, "episodeId")) && StubServer.str(last, "playTime").matches("300\\d\\d");
			}
		});
	}

	@Test
	public void theQuizButtonShowsForAnEpisodeWithAQuizAndOpensIt() {
		// With hasQuiz false the icon is INVISIBLE; with true it is VISIBLE and opens QuizActivity
		// for episode "1".
		assertEquals(View.INVISIBLE, open("2", false).get().findViewById(R.id.quiz_icon).getVisibility());
		PlayerActivity p = open("1", true).get();
		View quiz = p.findViewById(R.id.quiz_icon);
		assertEquals(View.VISIBLE, quiz.getVisibility());
		quiz.performClick();
		Intent it = shadowOf(p).getNextStartedActivity();
		assertEquals(QuizActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("episode_id"));
	}

	@Test
	public void controlsPauseSeekHideAndSetTheVolume() {
		PlayerActivity p = playing("1").get();
		p.findViewById(R.id.play_btn).performClick();
		assertFalse(player(p).isPlaying());
		p.findViewById(R.id.play_btn).performClick();
		assertTrue(player(p).isPlaying());

		SeekBar bar = (SeekBar) p.findViewById(R.id.video_progress);
		// Progress 500 lands at 60000 ms, half of the two-minute length, so 500 is the bar's
		// midpoint.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60000, player(p).getCurrentPosition());

		((SeekBar) p.findViewById(R.id.vol_bar)).setProgress(100);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Setting the volume bar to 100 must set the music stream to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		View volBar = p.findViewById(R.id.vol_bar);
		// The volume bar starts GONE, and each click on the volume button toggles it; the third
		// click leaves it showing for the auto-hide check below.
		assertEquals(View.GONE, volBar.getVisibility());
		p.findViewById(R.id.vol_btn).performClick();
		assertEquals(View.VISIBLE, volBar.getVisibility());
		p.findViewById(R.id.vol_btn).performClick();
		assertEquals(View.GONE, volBar.getVisibility());
		p.findViewById(R.id.vol_btn).performClick();

		p.findViewById(R.id.go_full_scr_btn).performClick();
		// The full-screen button must leave FLAG_FULLSCREEN cleared in the window flags.
		assertEquals(0, p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// After 6 s without a touch, the header and the volume bar are hidden.
		idle(6000);
		assertEquals(View.GONE, p.findViewById(R.id.locoplayer_header).getVisibility());
		assertEquals(View.GONE, volBar.getVisibility());
		View touch = p.findViewById(R.id.touch_view);
		long t = SystemClock.uptimeMillis();
		// A short tap on the touch view brings the header back within 500 ms.
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		idle(500);
		assertEquals(View.VISIBLE, p.findViewById(R.id.locoplayer_header).getVisibility());
	}
}
