/*
 * One test for MainTabActivity with stored user data cleared. It checks that the custom action-bar
 * title follows the selected tab and waits until CoreRoutes has a push token. It then drives the
 * two-press back exit by moving the shadow system clock.
 */
package com.pelritor.aphone.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void threeTabsTheBarTitleFollowsTheTabThePushTokenIsUploadedAndBackTwiceExits() {
		TestSupport.startServer();
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		TextView title = (TextView) main.getActionBar().getCustomView().findViewById(R.id.custom_action_bar_title);
		tabs.setCurrentTab(1);
		// Tab 1 shows the series title, tab 2 the settings title, and tab 0 the home title.
		assertEquals(main.getString(R.string.series_title), title.getText().toString());
		tabs.setCurrentTab(2);
		assertEquals(main.getString(R.string.settings_title), title.getText().toString());
		tabs.setCurrentTab(0);
		assertEquals(main.getString(R.string.home_title), title.getText().toString());

		// Token registration runs in the background, so the test polls the server until the token
		// arrives.
		TestSupport.await(() -> CoreRoutes.tokenOf("") != null);

		// Moving the clock 3 s first keeps this press clear of any earlier one, so it only shows
		// the exit toast.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		main.onBackPressed();
		assertEquals(main.getString(R.string.index_double_back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Another 3 s pass, so this press again counts as a first press and the activity stays
		// open; the press right after it falls inside the window and finishes the activity.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
