/*
 * Robolectric tests for the record screen, which lists either the member's viewing histories or
 * their stories. In the story list, stories recorded locally come before those kept on the stub
 * server, and the demo row is a separate view. Each test logs member 1 in and empties the local
 * story table, then opens the screen and waits until the list both counts and lays out the
 * expected rows. The tests cover playing and deleting a history, uploading and deleting a local
 * story, opening the demo and a story for playback, and listing a story saved without a cover.
 */
package com.pelritor.aphone.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.Story;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.player.PlayerActivity;
import com.pelritor.aphone.ui.quiz.storytelling.StoryTellingPlayActivity;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stub.server.StubServer;

/**
 * The tall screen qualifier lets every row be laid out as a child view, which open and row rely
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RecordActivityTest {
	private RecordActivity act;
	private ListView list;

	@Before
	public void loginAndOpen() {
		TestSupport.startServer();
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		UserDataConfig.setUserInfo(RuntimeEnvironment.getApplication(), kid, "123456");
		IKidsDBHelper db = IKidsDBHelper.getInstance(RuntimeEnvironment.getApplication());
		// Clears stories left by earlier tests, so the row counts only include what each test
		// saves.
		for (Story s : db.getStories())
			db.deleteStory(s.audioName);
	}

	/** The member's entries kept on the server under key. */
	private static JsonArray onServer(String key) {
		// Keeps member 1's entries only, read under the server lock; each call reads the server's
		// current state, which lets the awaits below see deletions and uploads.
		synchronized (StubServer.LOCK) {
			return StubServer.filter(StubServer.list(key), "memberId", "1");
		}
	}

	private static String field(JsonArray items, int i, String name) {
		return StubServer.str(items.get(i).getAsJsonObject(), name);
	}

	/**
	 * With stories set, the right button switches the list to stories before the wait; otherwise
	 * the histories stay. Both the adapter count and the child count must reach rows, because row
	 * reads the laid-out children.
	 */
	private void open(boolean stories, final int rows) {
		act = Robolectric.buildActivity(RecordActivity.class).setup().get();
		if (stories)
			act.findViewById(R.id.record_right_btn).performClick();
		list = (ListView) act.findViewById(R.id.record_list);
		TestSupport.await(() -> list.getCount() == rows && list.getChildCount() == rows);
	}

	private View row(int i, int id) {
		return list.getChildAt(i).findViewById(id);
	}

	@Test
	public void theServersHistoriesAreListedPlayedFromTheirPositionAndDeleted() {
		final JsonArray his = onServer("browseHistories");
		open(false, his.size());
		// The demo row is hidden in the histories view.
		assertEquals(View.GONE, act.findViewById(R.id.record_story_demo).getVisibility());
		for (int i = 0; i < his.size(); i++) {
			assertEquals(field(his, i, "episodeName"), ((TextView) row(i, R.id.record_history_title)).getText().toString());
			assertEquals(field(his, i, "hasQuiz").equals("true") ? View.VISIBLE : View.GONE, row(i, R.id.record_history_quiz).getVisibility());
			assertEquals(View.GONE, row(i, R.id.record_delete).getVisibility());
		}

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(field(his, 0, "episodeId"), play.getStringExtra("episode_id"));
		assertEquals("3", play.getStringExtra("source"));
		// The start time extra is the history's playTime with three zeros appended; for example,
		// 12 becomes 12000.
		assertEquals(field(his, 0, "playTime") + "000", play.getStringExtra("start_time"));

		// Clear puts the list into delete mode, which shows each row's delete button.
		act.findViewById(R.id.btn_clear).performClick();
		final int last = his.size() - 1;
		TestSupport.await(() -> row(last, R.id.record_delete).getVisibility() == View.VISIBLE);
		row(last, R.id.record_delete).performClick();
		// Deleting the last row must shrink both the list and the server's list by one. The first
		// entry keeping its hisId shows that the right entry went.
		TestSupport.await(() -> list.getCount() == last && onServer("browseHistories").size() == last);
		assertEquals(field(his, 0, "hisId"), field(onServer("browseHistories"), 0, "hisId"));
	}

	@Test
	public void aRecordedStoryIsListedUploadedAndThenDeletedOnTheServer() throws Exception {
		File audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quiz_1.amr");
		File cover = new File(audio.getParent(), "quizimg_1.png");
		// Three bytes are enough, since these files only need to exist.
		for (File f : new File[] { audio, cover }) {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[] { 1, 2, 3 });
			out.close();
		}
		Calendar time = Calendar.getInstance();
		time.set(2015, 5, 5, 10, 0, 0);
		// The local story is listed first, so the list holds it plus every server story.
		IKidsDBHelper.getInstance(RuntimeEnvironment.getApplication()).saveStory(audio.getPath(), cover.getPath(), "My tree story", false, time.getTimeInMillis(), 65);
		open(true, 1 + onServer("stories").size());
		assertEquals(View.VISIBLE, act.findViewById(R.id.record_story_demo).getVisibility());
		assertEquals("My tree story", ((TextView) row(0, R.id.record_history_title)).getText().toString());
		// The description ends with the last saveStory argument, 65, written as 01:05.
		assertEquals("2015.06.05   01:05", ((TextView) row(0, R.id.record_history_description)).getText().toString());

		final int stories = onServer("stories").size();
		// The quiz button on a local story's row uploads it, and the row's Story has isLocalFile
		// cleared once the upload is done.
		row(0, R.id.record_history_quiz).performClick();
		final Story story = (Story) list.getItemAtPosition(0);
		TestSupport.await(() -> !story.isLocalFile);
		JsonArray now = onServer("stories");
		// The upload appends one entry at the end of the server list with the story's new id and
		// title, and it empties the local table.
		assertEquals(stories + 1, now.size());
		assertEquals(story.storyId, field(now, stories, "storyId"));
		assertEquals("My tree story", field(now, stories, "storyTitle"));
		assertEquals(0, IKidsDBHelper.getInstance(act).getStories().size());

		act.findViewById(R.id.btn_clear).performClick();
		TestSupport.await(() -> row(0, R.id.record_delete).getVisibility() == View.VISIBLE);
		// Deleting a story asks for confirmation, so the dialog's positive button is pressed next.
		row(0, R.id.record_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> onServer("stories").size() == stories);
		assertNull(StubServer.find(onServer("stories"), "storyId", story.storyId));
	}

	@Test
	public void theDemoRowAndAStoryRowOpenThePlayback() {
		open(true, onServer("stories").size());
		act.findViewById(R.id.demo_story).performClick();
		Intent demo = shadowOf(act).getNextStartedActivity();
		assertEquals(StoryTellingPlayActivity.class.getName(), demo.getComponent().getClassName());
		assertTrue(demo.getBooleanExtra("demo", false));

		int last = list.getCount() - 1;
		// Clicking the last row opens playback with the Story passed as a serializable extra, and
		// its id must match the last server entry.
		list.performItemClick(list.getChildAt(last), last, last);
		Story story = (Story) shadowOf(act).getNextStartedActivity().getSerializableExtra("story");
		assertEquals(field(onServer("stories"), onServer("stories").size() - 1, "storyId"), story.storyId);
		// The two clicks started no other activity.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void aStorySavedWithoutItsPictureIsListed() {
		// A null cover path must not keep the story out of the list.
		IKidsDBHelper.getInstance(RuntimeEnvironment.getApplication()).saveStory("/sdcard/quiz_2.amr", null, "No picture", false, 1L, 5);
		open(true, 1 + onServer("stories").size());
		assertEquals("No picture", ((TextView) row(0, R.id.record_history_title)).getText().toString());
	}
}
