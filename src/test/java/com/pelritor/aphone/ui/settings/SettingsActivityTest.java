/*
 * Robolectric test that the settings header and first row follow the login state. Logged out, the
 * header shows the login text and row 0 opens login. After a login through LoginActivity against
 * the stub server, the header shows the name and member level and row 0 opens the profile. After
 * the data is cleared, the header returns to the login text. The controller is cycled through
 * pause and resume before each header check after a state change.
 */
package com.pelritor.aphone.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.aboutus.AboutUsActivity;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void theHeaderFollowsLoginAndLogoutAndTheRowsOpenTheirScreens() {
		TestSupport.startServer();
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		ListView list = (ListView) settings.findViewById(R.id.settings_list);
		TextView name = (TextView) settings.findViewById(R.id.settings_username);
		assertEquals(settings.getString(R.string.setting_login_font), name.getText().toString());
		// There are five rows, and the last one, at position 4, opens the about screen.
		assertEquals(5, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 4, 4);
		assertEquals(AboutUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Accounts.type(login, R.id.login_name, "kid");
		Accounts.type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_button).performClick();
		// The login screen finishes only after the server answers, so the test waits for that.
		TestSupport.await(() -> login.isFinishing());
		controller.pause().resume();
		assertEquals("kid", name.getText().toString());
		assertEquals("级别：" + settings.getString(R.string.member),
				((TextView) settings.findViewById(R.id.settings_user_level)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(UserProfileActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// Clearing the user data logs the member out.
		UserDataConfig.cleanData(settings);
		controller.pause().resume();
		assertEquals(settings.getString(R.string.setting_login_font), name.getText().toString());
	}
}
