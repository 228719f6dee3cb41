package com.pelritor.aphone.ui.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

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
		final QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, it).setup().get();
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
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(QuizSoundUtil.getInstance(), "soundpool"));

		assertTrue(page(quiz) instanceof MultipleChoise1);
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.prev).getVisibility());
		TextView a = (TextView) page(quiz).findViewById(R.id.quiz_answer_a);
		assertEquals("A.Two", a.getText().toString());
		a.performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.click1));
		assertFalse(sounds.wasResourcePlayed(R.raw.right2));
		quiz.findViewById(R.id.next).performClick();

		assertTrue(page(quiz) instanceof MultipleChoise2);
		page(quiz).findViewById(R.id.quiz_image_1).performClick();
		assertTrue(sounds.wasResourcePlayed(R.raw.right2));
		// back and forth keeps the answers
		quiz.findViewById(R.id.prev).performClick();
		assertTrue(((IAnswer) page(quiz)).isAnswerd());
		quiz.findViewById(R.id.next).performClick();
		quiz.findViewById(R.id.next).performClick();

		assertEquals(View.GONE, quiz.findViewById(R.id.next).getVisibility());
		page(quiz).findViewById(R.id.quiz_answer_c).performClick();
		page(quiz).findViewById(R.id.quiz_answer_b).performClick();
		quiz.findViewById(R.id.quiz_done).performClick();

		assertTrue(page(quiz) instanceof QuizFinishView);
		assertEquals("You got 2 of 3 correct!", ((TextView) page(quiz).findViewById(R.id.result_text)).getText().toString());
		assertEquals(View.GONE, page(quiz).findViewById(R.id.text_score).getVisibility());
		quiz.findViewById(R.id.next2).performClick();
		assertTrue(quiz.isFinishing());

		TestSupport.await(() -> answers("4").size() == 3);
		JsonArray answers = answers("4");
		assertEquals("{\"quiz_id\":\"7\",\"quiz_type\":\"3\",\"result\":\"2\",\"answer_time\":\"2\",\"memberId\":\"1\",\"episodeId\":\"4\"",
				answers.get(2).toString().replaceAll(",\"deviceId\".*", ""));
		assertEquals("1", answers.get(0).getAsJsonObject().get("result").getAsString());
		assertEquals("4", answers.get(1).getAsJsonObject().get("quiz_type").getAsString());
	}

	static JsonArray answers(String episodeId) {
		synchronized (StubServer.LOCK) {
			return StubServer.filter(StubServer.list("quizAnswers"), "episodeId", episodeId);
		}
	}
}
