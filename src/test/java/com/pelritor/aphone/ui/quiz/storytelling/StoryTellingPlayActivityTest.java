/*
 * Robolectric tests for the story playback screen. Each run registers a 42-second clip for the
 * expected audio source with ShadowMediaPlayer, records every MediaPlayer that is created, builds
 * the activity and drains the main looper, then checks the newest player and the views it drives.
 * One test covers a server story's seek bar, duration text and play/pause toggling. The other
 * covers the bundled demo's picture and voice.
 */
package com.pelritor.aphone.ui.quiz.storytelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelritor.aphone.common.api.cms.bean.Story;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryTellingPlayActivityTest {
	/**
	 * Filled by the create listener in start, so the last entry is the player the activity made
	 * most recently.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	private StoryTellingPlayActivity start(Intent intent, String source) {
		// Without this media info the shadow player has no data for the source; the 42000 ms
		// duration is why the duration label must read 00:42.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(42000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		StoryTellingPlayActivity act = Robolectric.buildActivity(StoryTellingPlayActivity.class, intent).setup().get();
		// Lets posted work, such as the prepare and start callbacks, run before the test inspects
		// the player.
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	@Test
	public void aStoryPlaysWithItsSeekBarAndPauses() {
		Story story = new Story();
		story.audioName = "http://cms.stories.example:8088/disney/stories/1/audio";
		story.coveImg = "http://api.media.example/images/story-1.png";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryTellingPlayActivity.class).putExtra("story", story);
		StoryTellingPlayActivity act = start(intent, story.audioName);
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());

		// Advances the clock 21 s, half of the 42 s clip, and the assertion then expects the seek
		// bar at 500 give or take 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(500, ((SeekBar) act.findViewById(R.id.seek_bar)).getProgress(), 30);
		assertEquals("00:42", ((TextView) act.findViewById(R.id.quiz_time2)).getText().toString());

		ImageView playPause = (ImageView) act.findViewById(R.id.playpause);
		// The first click pauses playback and switches the icon to st_pause; the second click
		// resumes it.
		playPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.st_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertTrue(player.isPlaying());
	}

	@Test
	public void theDemoShowsItsPhotoAndPlaysItsVoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryTellingPlayActivity.class).putExtra("demo", true);
		// The demo plays a raw resource addressed by an android.resource URI built from the
		// package name and resource id, so that exact string must be the one registered in start.
		StoryTellingPlayActivity act = start(intent, "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.demo_vioce);
		assertEquals(R.drawable.demo_photo, shadowOf(((ImageView) act.findViewById(R.id.full_bg)).getDrawable()).getCreatedFromResId());
		assertTrue(players.get(players.size() - 1).isPlaying());
	}
}
