/*
 * Checks the nickname and phone-binding screens for a logged-in user. Each test first checks that
 * empty input is refused, using the latest toast. It then saves a value and reads the member's
 * record straight from the stub server. Some tests also call onCreate on the application again and
 * read the saved user. setUp logs in a fresh account with password secret1, and the last test
 * expects that password to be unchanged.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import static com.pelritor.aphone.ui.settings.user.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.pelritor.aphone.ui.settings.user.register.RegisterActivity;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserNicknamePhoneTest {

	private Context context;
	private String name;

	@Before
	public void setUp() {
		TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		UserDataConfig.cleanData(context);
		name = Accounts.loggedIn("secret1");
	}

	/**
	 * Reads one field of this test's member from the server's member list, holding StubServer.LOCK
	 * as the other tests do when they edit members.
	 */
	private String server(String field) {
		synchronized (StubServer.LOCK) {
			return StubServer.str(StubServer.find(StubServer.list("members"), "userName", name), field);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewNicknameIsSavedAndReadBack() {
		UserNicknameActivity a = Robolectric.buildActivity(UserNicknameActivity.class).setup().get();
		assertEquals(name, text(a, R.id.user_nickname));
		// A nickname of only spaces counts as empty: it is refused with a toast and the screen
		// stays open.
		type(a, R.id.user_nickname, "  ");
		a.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		type(a, R.id.user_nickname, "Bunny");
		a.findViewById(R.id.rightBtn).performClick();
		TestSupport.await(() -> a.isFinishing());
		assertEquals("Bunny", server("nickname"));
		// Running the application's onCreate again acts as a restart, so the reopened screen must
		// get Bunny from what was saved, not from the closed activity.
		RuntimeEnvironment.getApplication().onCreate();
		UserNicknameActivity again = Robolectric.buildActivity(UserNicknameActivity.class).setup().get();
		assertEquals("Bunny", text(again, R.id.user_nickname));
	}

	@Test
	public void bindingAPhoneReturnsOkAndAnEmptyPhoneIsRefused() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The register_ views also serve the binding screen. Registration hides the phone field.
		// Binding shows the captcha, hides the email and labels the button Done.
		assertEquals(View.GONE, register.findViewById(R.id.register_phone).getVisibility());

		UserPhoneActivity a = Robolectric.buildActivity(UserPhoneActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_captcha).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.register_email).getVisibility());
		assertEquals("Done", text(a, R.id.register_button));
		type(a, R.id.register_captcha, "1234");
		type(a, R.id.register_password, "secret2");
		a.findViewById(R.id.register_button).performClick();
		// Captcha and password are filled, so this refusal comes from the empty phone alone.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		type(a, R.id.register_phone, "13800000000");
		a.findViewById(R.id.register_button).performClick();
		TestSupport.await(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13800000000", server("phone"));
		// Binding also stores the typed password on the server, replacing secret1.
		assertEquals("secret2", server("password"));
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("13800000000", UserDataConfig.getUser().phone);
	}

	@Test
	public void userTypeOneBindsWithoutAPassword() {
		// userType 1 is set on the saved user object before the screen opens. The password field
		// is then INVISIBLE and not required.
		UserDataConfig.getUser().userType = 1;
		UserPhoneActivity a = Robolectric.buildActivity(UserPhoneActivity.class).setup().get();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.register_password).getVisibility());
		type(a, R.id.register_phone, "13900000000");
		a.findViewById(R.id.register_button).performClick();
		// With a phone given, the missing captcha is what gets refused. A one-digit captcha is
		// then accepted by the stub server.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.register_captcha, "9");
		a.findViewById(R.id.register_button).performClick();
		TestSupport.await(() -> a.isFinishing());
		assertEquals("13900000000", server("phone"));
		// The password stays secret1, since nothing was typed into the hidden field.
		assertEquals("secret1", server("password"));
	}
}
