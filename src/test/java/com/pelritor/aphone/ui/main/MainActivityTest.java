/*
 * Robolectric tests for MainActivity against the server that TestSupport starts, with member "1"
 * stored as the logged-in user. Each test first sets distVersion on the server's "appUpdate"
 * entry, which the activity's update check reads. start() then builds the activity and joins its
 * nested threads, so the update dialog, or its absence, is settled before any assertion. The first
 * test uses version 1, gets no dialog, and walks the tabs the local activity manager hosts. The
 * second keeps version 2 and follows the update dialog to UpdateActivity.
 */
package com.pelritor.aphone.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.home.HomeActivity;
import com.pelritor.aphone.ui.record.RecordActivity;
import com.pelritor.aphone.ui.series.SeriesListActivity;
import com.pelritor.aphone.ui.settings.SettingsActivity;
import com.pelritor.aphone.ui.update.UpdateActivity;
import com.ralnozo.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Lets MainActivity run the tab screens that the tests read back through
		// getLocalActivityManager().
		TestSupport.allowEmbeddedActivities();
		UserInfo kid = new UserInfo();
		kid.setMemberId("1");
		kid.setUserName("kid");
		// The record tab's history is filtered by memberId "1" further down, so this id must match
		// the one stored here.
		UserDataConfig.setUserInfo(RuntimeEnvironment.getApplication(), kid, "123456");
	}

	@After
	public void restoreRelease() {
		// The server map outlives each test, and the update test relies on version 2 without
		// setting it, so every test ends by putting 2 back.
		distVersion(2);
	}

	private static void distVersion(int version) {
		// Server threads read the same map, so each change is made under StubServer.LOCK.
		synchronized (StubServer.LOCK) {
			StubServer.map("appUpdate").addProperty("distVersion", version);
		}
	}

	/** Starts MainActivity and waits until its update check has been answered. */
	private static MainActivity start() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Joins each live thread whose class is nested in MainActivity, waiting up to 10 s for
		// each; threads of any other class are not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == MainActivity.class)
				t.join(10000);
		// Runs what those threads posted to the main thread, such as showing the update dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void showsItsFourTabsTheRecordCentresTwoListsAndNoUpdateForTheSameVersion() throws Exception {
		distVersion(1);
		final MainActivity main = start();
		// Before any click, the first tab's screen is HomeActivity.
		assertEquals(HomeActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		main.findViewById(R.id.demandRadio).performClick();
		assertEquals(SeriesListActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		main.findViewById(R.id.settingRadio).performClick();
		assertEquals(SettingsActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());

		main.findViewById(R.id.mycenterRadio).performClick();
		assertEquals(RecordActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		// the tab's screen is the one decor view in the container (a root namespace of its own)
		final View tab = ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(0);
		final ListView list = (ListView) tab.findViewById(R.id.record_list);
		// The history list fills asynchronously from the server, so the test polls until it has a
		// row.
		TestSupport.await(() -> list.getChildCount() > 0);
		String first;
		synchronized (StubServer.LOCK) {
			// The expected title is the episodeName of the first "browseHistories" entry for
			// member "1", read under the lock.
			first = StubServer.str(StubServer.filter(StubServer.list("browseHistories"), "memberId", "1").get(0).getAsJsonObject(), "episodeName");
		}
		assertEquals(first, ((TextView) list.getChildAt(0).findViewById(R.id.record_history_title)).getText().toString());
		// The selected tab's radio switches to its highlighted drawable.
		assertEquals(R.drawable.mycenter_bar_h_icon, shadowOf(((ImageView) main.findViewById(R.id.mycenterRadio)).getDrawable()).getCreatedFromResId());
		tab.findViewById(R.id.record_right_btn).performClick();
		// After the right button, the list must still have rows and the story demo view must be
		// visible.
		TestSupport.await(() -> list.getChildCount() > 0 && tab.findViewById(R.id.record_story_demo).getVisibility() == View.VISIBLE);
		// With distVersion equal to the app's version, no dialog of any kind is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichOpensTheDownload() throws Exception {
		MainActivity main = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("New stories and bug fixes.", shadowOf(dialog).getMessage().toString());
		// In this dialog, the negative button is the one that leads to the download.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(main).getNextStartedActivity();
		// The started intent must target UpdateActivity and carry the url from the same
		// "appUpdate" entry the activity read.
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		JsonObject release = StubServer.map("appUpdate");
		assertEquals(StubServer.str(release, "url"), update.getStringExtra("url"));
		// MainActivity finishes itself after handing over to the update screen.
		assertTrue(main.isFinishing());
	}
}
