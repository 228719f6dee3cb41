/*
 * Robolectric test of the level test flow. The description screen starts QuizActivity for a
 * result, and the test answers its three questions against the stub server. The quiz's result
 * intent is then handed back to the description screen, which shows the reached level and, on
 * confirm, saves it as the member's difficulty both locally and on the server. The server must be
 * started and a member logged in before the activities are built.
 */
package com.pelritor.aphone.ui.quiz.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.quiz.QuizActivity;
import com.pelritor.aphone.ui.quiz.QuizSoundUtil;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTestDescriptionActivityTest {

	@Test
	public void theLevelTestShowsTheLevelOfItsScoreAndConfirmSavesItAsTheDifficulty() {
		TestSupport.startServer();
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(RuntimeEnvironment.getApplication(), kid, "123456");
		QuizTestDescriptionActivity desc = Robolectric.buildActivity(QuizTestDescriptionActivity.class).setup().get();
		desc.findViewById(R.id.btn_test).performClick();
		// The quiz has to be started for a result so that the description screen can later receive
		// its outcome.
		ShadowActivity.IntentForResult started = shadowOf(desc).getNextStartedActivityForResult();
		assertEquals(QuizActivity.class.getName(), started.intent.getComponent().getClassName());

		final QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, started.intent).setup().get();
		final ViewGroup content = (ViewGroup) quiz.findViewById(R.id.content);
		// Questions load asynchronously, so the test waits until the first question view is in the
		// container.
		TestSupport.await(() -> content.getChildCount() > 0);
		// Reads the private soundpool field of the QuizSoundUtil singleton to see which sounds
		// were played; renaming that field breaks this line.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(QuizSoundUtil.getInstance(), "soundpool"));
		content.getChildAt(0).findViewById(R.id.quiz_answer_b).performClick();
		// a right answer in the test gives no hint
		assertFalse(sounds.wasResourcePlayed(R.raw.right2));
		assertTrue(sounds.wasResourcePlayed(R.raw.click1));
		quiz.findViewById(R.id.next).performClick();
		content.getChildAt(0).findViewById(R.id.quiz_image_3).performClick();
		quiz.findViewById(R.id.next).performClick();
		content.getChildAt(0).findViewById(R.id.quiz_answer_a).performClick();
		quiz.findViewById(R.id.quiz_done).performClick();
		// After three answers the result view must show a score of 66, and the quiz must have set
		// RESULT_OK.
		assertEquals("66", ((TextView) content.getChildAt(0).findViewById(R.id.text_score)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());

		// Delivers the quiz's result intent to the description screen, as the framework would
		// after the quiz finishes.
		shadowOf(desc).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(quiz).getResultIntent());
		assertEquals("Mover", ((TextView) desc.findViewById(R.id.level)).getText().toString());
		desc.findViewById(R.id.btn_confirm).performClick();
		// Waits for the screen to finish after confirm, then checks that difficulty 2 is stored
		// both in the local user and in member 1's record on the stub server.
		TestSupport.await(() -> desc.isFinishing());
		assertEquals("2", UserDataConfig.getUser().getDifficulty());
		// Reads the server's member list while holding its lock, as the other server reads in
		// these tests do.
		synchronized (StubServer.LOCK) {
			assertEquals("2", StubServer.str(StubServer.find(StubServer.list("members"), "memberId", "1"), "difficulty"));
		}
	}
}
