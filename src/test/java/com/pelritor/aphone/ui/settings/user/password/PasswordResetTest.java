/*
 * Runs the forgotten-password flow end to end against the stub server: a new account asks for a
 * reset by email, the reset screen is built from the intent the first screen started, and the new
 * password is then used to log in. Each step begins only once the screen before it is finishing,
 * so it sees the server state that step left.
 */
package com.pelritor.aphone.ui.settings.user.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.pelritor.aphone.ui.settings.user.Accounts.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.MemberRoutes;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

	@Test
	public void findThenResetWithTheMailedCodeThenLogInWithTheNewPassword() {
		TestSupport.startServer();
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
		// The account starts with password oldpass, so the final login with newpass shows that the
		// reset took effect.
		String name = Accounts.newAccount("oldpass");
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// An address that is not an email is refused with a toast at once, with no wait, before
		// any request.
		type(forget, R.id.forget_password_email, "not-an-email");
		forget.findViewById(R.id.forget_password_submit).performClick();
		assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.forget_password_email, name + "@example.com");
		forget.findViewById(R.id.forget_password_submit).performClick();
		TestSupport.await(() -> forget.isFinishing());
		// The reset screen is built from the intent the forgot screen started, so its extras reach
		// it as they would in the app.
		Intent intent = shadowOf(forget).getNextStartedActivity();

		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
		String code = MemberRoutes.codeSentTo(name + "@example.com");
		// This code cannot match the mailed one: it is 000000 unless that is the real code, and
		// then it is 111111.
		String wrong = code.equals("000000") ? "111111" : "000000";
		type(reset, R.id.reset_password_code, wrong);
		type(reset, R.id.reset_password_edit, "newpass");
		type(reset, R.id.reset_password_edit_repeat, "newpass");
		reset.findViewById(R.id.reset_password_submit).performClick();
		TestSupport.await(() -> "The code is wrong".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code keeps the screen open, and the typed passwords stay, so only the code is
		// retyped next.
		assertFalse(reset.isFinishing());
		type(reset, R.id.reset_password_code, code);
		reset.findViewById(R.id.reset_password_submit).performClick();
		TestSupport.await(() -> reset.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, "newpass");
		login.findViewById(R.id.login_button).performClick();
		TestSupport.await(() -> login.isFinishing());
		assertEquals(name, UserDataConfig.getUser().getUserName());
	}
}
