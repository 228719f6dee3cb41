/*
 * Robolectric tests for QuizActivity with the server started and stored user data cleared before
 * each test. startQuiz() builds the activity for an episode with series "1" and season "2", keeps
 * its controller in the static field so a test can drive the lifecycle, and waits until the first
 * page is in the content view. The tests move through pages with prev, next, done and quit, then
 * check the finish view, the server's "quizAnswers" list, the story table and the recordings
 * directory. recordAStory() is shared by the story tests and leaves a stopped 65-second recording
 * on the storytelling page.
 */
package com.pelritor.aphone.ui.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.quiz.storytelling.StoryTellingView;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
	/**
	 * Holds the controller of the most recent startQuiz call only.
	 */
	static ActivityController<QuizActivity> controller;

	@Before
	public void setUp() {
		TestSupport.startServer();
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
	}

	static QuizActivity startQuiz(String episodeId) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
		it.putExtra("episode_name", "Episode " + episodeId);
		it.putExtra("series_id", "1");
		it.putExtra("season_id", "2");
		it.putExtra("episode_id", episodeId);
		controller = Robolectric.buildActivity(QuizActivity.class, it).setup();
		final QuizActivity quiz = controller.get();
		// Pages are filled asynchronously, so the test polls until the content view has a child.
		TestSupport.await(() -> ((ViewGroup) quiz.findViewById(R.id.content)).getChildCount() > 0);
		return quiz;
	}

	static View page(QuizActivity quiz) {
		return ((ViewGroup) quiz.findViewById(R.id.content)).getChildAt(0);
	}

	@Test
	public void aServerQuizAnsweredRightAndWrongEndsOnTheMatchingScoreAndIsReported() {
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(RuntimeEnvironment.getApplication(), kid, "123456");
		QuizActivity quiz = startQuiz("4");
		assertEquals("Episode 4", ((TextView) quiz.findViewById(R.id.title_text)).getText().toString());
		// The quiz sound pool is read by reflection so the test can check which sounds played.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(QuizSoundUtil.getInstance(), "soundpool"));

		assertTrue(page(quiz) instanceof MultipleChoise1);
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.prev).getVisibility());
		TextView a = (TextView) page(quiz).findViewById(R.id.quiz_answer_a);
		assertEquals("A.In the sky", a.getText().toString());
		// Answer A plays click1 but not right2.
		a.performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.click1));
		assertFalse(sounds.wasResourcePlayed(R.raw.right2));
		quiz.findViewById(R.id.next).performClick();

		assertTrue(page(quiz) instanceof MultipleChoise2);
		page(quiz).findViewById(R.id.quiz_image_1).performClick();
		// On the second page, image 1 plays right2.
		assertTrue(sounds.wasResourcePlayed(R.raw.right2));
		// back and forth keeps the answers
		quiz.findViewById(R.id.prev).performClick();
		// Going back shows the earlier page still answered.
		assertTrue(((IAnswer) page(quiz)).isAnswered());
		quiz.findViewById(R.id.next).performClick();
		quiz.findViewById(R.id.next).performClick();

		// On the third and last page, next is hidden and done finishes the quiz.
		assertEquals(View.GONE, quiz.findViewById(R.id.next).getVisibility());
		page(quiz).findViewById(R.id.quiz_answer_c).performClick();
		page(quiz).findViewById(R.id.quiz_answer_b).performClick();
		quiz.findViewById(R.id.quiz_done).performClick();

		assertTrue(page(quiz) instanceof QuizFinishView);
		// Two of the three answers count as correct, and the text_score view stays hidden.
		assertEquals("You got 2 of 3 correct!", ((TextView) page(quiz).findViewById(R.id.result_text)).getText().toString());
		assertEquals(View.GONE, page(quiz).findViewById(R.id.text_score).getVisibility());
		quiz.findViewById(R.id.next2).performClick();
		assertTrue(quiz.isFinishing());

		// Answers are reported in the background; once all three have arrived, the third is
		// compared as a string with everything from its deviceId field onward cut off.
		TestSupport.await(() -> answers("4").size() == 3);
		JsonArray answers = answers("4");
		assertEquals("{\"quiz_id\":\"7\",\"quiz_type\":\"3\",\"result\":\"2\",\"answer_time\":\"2\",\"memberId\":\"1\",\"episodeId\":\"4\"",
				answers.get(2).toString().replaceAll(",\"deviceId\".*", ""));
		assertEquals("1", answers.get(0).getAsJsonObject().get("result").getAsString());
		assertEquals("4", answers.get(1).getAsJsonObject().get("quiz_type").getAsString());
	}

	static JsonArray answers(String episodeId) {
		synchronized (StubServer.LOCK) {
			// Filtered under StubServer.LOCK because server threads write the same list.
			return StubServer.filter(StubServer.list("quizAnswers"), "episodeId", episodeId);
		}
	}

	static StoryTellingView recordAStory(QuizActivity quiz) {
		// Three clicks on next reach the storytelling page of episode 1.
		for (int i = 0; i < 3; i++) {
			quiz.findViewById(R.id.next).performClick();
		}
		final StoryTellingView story = (StoryTellingView) page(quiz);
		// Recording starts only after the background image has loaded.
		TestSupport.await(() -> ((ImageView) story.findViewById(R.id.st_bg)).getDrawable() != null);
		story.findViewById(R.id.st_btn).performClick();
		assertEquals(View.VISIBLE, story.findViewById(R.id.voice_layout).getVisibility());
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.quiz_bottom).getVisibility());
		// Recording for 65.5 s of looper time shows "01:05", with the half second dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
		assertEquals("01:05", ((TextView) story.findViewById(R.id.st_time)).getText().toString());
		story.findViewById(R.id.st_btn).performClick();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.quiz_bottom).getVisibility());
		assertEquals(View.VISIBLE, story.findViewById(R.id.st_save).getVisibility());
		return story;
	}

	static int storyCount() {
		Cursor c = IKidsDBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT COUNT(*) FROM story", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void aStoryIsRecordedPlayedBackAndSavedWithItsTitle() {
		// Every source reports 65000 ms, so playback of the recording also shows "01:05".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		QuizActivity quiz = startQuiz("1");
		StoryTellingView story = recordAStory(quiz);

		story.findViewById(R.id.quiz_play).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, story.findViewById(R.id.playpause).getVisibility());
		assertEquals("01:05", ((TextView) story.findViewById(R.id.quiz_time2)).getText().toString());

		((TextView) story.findViewById(R.id.st_input)).setText("Under the big tree");
		story.findViewById(R.id.st_save).performClick();
		Cursor c = IKidsDBHelper.getInstance(quiz).getReadableDatabase().rawQuery(
				"SELECT audioName, coveImg, duration, uploaded FROM story WHERE storyTitle = ?", new String[] { "Under the big tree" });
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(0).endsWith(".amr") && new File(c.getString(0)).exists());
		assertTrue(c.getString(1).endsWith(".png") && new File(c.getString(1)).exists());
		// The stored row has a duration of 65 s and uploaded set to 0.
		assertEquals(65, c.getInt(2));
		assertEquals(0, c.getInt(3));
		c.close();

		// the saved story counts as a right answer
		quiz.findViewById(R.id.quiz_done).performClick();
		// Episode 1 has four pages, and the saved story is the only one counted as correct: 1 of
		// 4.
		assertEquals("You got 1 of 4 correct!", ((TextView) page(quiz).findViewById(R.id.result_text)).getText().toString());
	}

	@Test
	public void anEmptyTitleIsRefusedAndCancelDropsTheRecording() {
		QuizActivity quiz = startQuiz("1");
		StoryTellingView story = recordAStory(quiz);
		int stories = storyCount();
		// The .amr files are listed before cancelling; cancel must delete exactly one of them.
		File[] recordings = new File(FileUtil.PATH).listFiles((dir, name) -> name.endsWith(".amr"));

		story.findViewById(R.id.st_save).performClick();
		// With an empty title, save sets an error, leaves the page unanswered and adds no row.
		assertTrue(((TextView) story.findViewById(R.id.st_input)).getError() != null);
		assertFalse(((IAnswer) story).isAnswered());
		assertEquals(stories, storyCount());

		story.findViewById(R.id.st_cancel).performClick();
		assertEquals(recordings.length - 1, new File(FileUtil.PATH).listFiles((dir, name) -> name.endsWith(".amr")).length);
		assertEquals(View.VISIBLE, story.findViewById(R.id.st_btn).getVisibility());
		assertEquals(View.GONE, story.findViewById(R.id.st_save).getVisibility());
	}

	@Test
	public void quittingWhileRecordingEndsTheRecordingWithoutACrash() {
		QuizActivity quiz = startQuiz("1");
		for (int i = 0; i < 3; i++) {
			quiz.findViewById(R.id.next).performClick();
		}
		page(quiz).findViewById(R.id.st_btn).performClick();
		// Three seconds into a recording the user quits; after destroy, six more minutes of looper
		// time run any pending recording timers, and the page still ends with its save button
		// visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		quiz.findViewById(R.id.quiz_quit).performClick();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		assertEquals(View.VISIBLE, page(quiz).findViewById(R.id.st_save).getVisibility());
	}
}
