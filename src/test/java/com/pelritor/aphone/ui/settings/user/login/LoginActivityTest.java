/*
 * Robolectric tests of the login screen against the stub server, each starting logged out with a
 * new LoginActivity. They cover a login that opens the profile and survives a simulated restart,
 * and a wrong password that shows the server's message. They also cover empty fields refused
 * without any request, and registration that hands the password back to the login screen, which
 * then logs in. A third-party login chosen from a dialog is the last case. loginAs and fill drive
 * the fields and buttons, and each test waits on finishing or toasts because requests run
 * asynchronously.
 */
package com.pelritor.aphone.ui.settings.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelritor.aphone.ui.settings.user.Accounts.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.aboutus.InfoActivity;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.pelritor.aphone.ui.settings.user.register.RegisterActivity;
import com.ralnozo.aphone.R;

import stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Context context;
	private LoginActivity login;

	@Before
	public void setUp() {
		TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		UserDataConfig.cleanData(context);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void loginAs(String name, String password) {
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void loginShowsTheProfileAndSurvivesARestart() {
		loginAs("kid", "123456");
		// The screen finishes on success and starts the profile.
		TestSupport.await(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());

		// Running the application's onCreate again stands in for a restart; the following asserts
		// show the login, member id and password are still there.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(UserDataConfig.isLogin());
		assertEquals("1", UserDataConfig.getInstance(context).getMemberId());
		assertEquals("123456", UserDataConfig.getPassword(context));
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
		// The email comes from the server, so the test waits for the profile to load.
		TestSupport.await(() -> "kid@example.com".equals(Accounts.rows(profile).get("Email")));
		String level;
		synchronized (StubServer.LOCK) {
			// the level test, when it ran earlier in this JVM, has set the kid's level on the server
			level = StubServer.str(StubServer.find(StubServer.list("members"), "memberId", "1"), "difficulty");
		}
		// Age is taken from the rows themselves, so only the other values are checked exactly.
		assertEquals("{Name=kid, Member type=Member, Gender=男, Age=" + Accounts.rows(profile).get("Age")
				+ ", Experience=120, Level=" + level + ", Email=kid@example.com}", Accounts.rows(profile).toString());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStaysLoggedOut() {
		loginAs("kid", "654321");
		// The failure message comes back asynchronously from the server.
		TestSupport.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(UserDataConfig.isLogin());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() {
		loginAs("", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// A password of a single space is refused the same way as an empty one.
		loginAs("kid", " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Exactly two toasts were shown, so neither attempt reached the server.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing());
	}

	/**
	 * The same password goes into both password fields, so only the agreement box decides
	 * acceptance.
	 */
	private void fill(RegisterActivity register, String name, String email, String password, boolean agree) {
		type(register, R.id.register_name, name);
		type(register, R.id.register_email, email);
		type(register, R.id.register_password, password);
		type(register, R.id.register_password_repeat, password);
		((CheckBox) register.findViewById(R.id.register_agree)).setChecked(agree);
		register.findViewById(R.id.register_button).performClick();
	}

	@Test
	public void registerThenLogin() {
		login.findViewById(R.id.login_rigster).performClick();
		// Registration is started for a result; its intent is kept to hand that result back later.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// The protocol link opens InfoActivity.
		register.findViewById(R.id.register_protocol).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		String name = "r" + System.nanoTime();
		// With the agreement unticked, registration is refused before any request.
		fill(register, name, name + "@example.com", "secret1", false);
		assertEquals("请阅读并同意注册协议", ShadowToast.getTextOfLatestToast());
		fill(register, name, name + "@example.com", "secret1", true);
		TestSupport.await(() -> register.isFinishing());

		// The register screen's result is fed back to login. Login fills in the password and logs
		// in by itself, so the test then waits for it to finish.
		shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		TestSupport.await(() -> login.isFinishing());
		assertEquals(name, UserDataConfig.getUser().getUserName());

		// the name is taken now
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// Reusing the name with a different email is refused by the server, and the screen stays
		// open.
		fill(again, name, "other@example.com", "secret2", true);
		TestSupport.await(() -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void thirdPartyLoginEndsLoggedIn() {
		login.findViewById(R.id.login_third).performClick();
		// Item 0 of the third-party dialog is picked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.await(() -> login.isFinishing());
		assertEquals(UserProfileActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserDataConfig.isLogin());
		String uid = UserDataConfig.getUser().getUid();
		// The stored user name is the prefix sina_ followed by the uid.
		assertEquals("sina_" + uid, UserDataConfig.getUser().getUserName());

		// After the simulated restart, both the uid and the origin are still stored.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(uid, UserDataConfig.getUser().getUid());
		assertEquals("sina", UserDataConfig.getUser().getFrom());
	}
}
