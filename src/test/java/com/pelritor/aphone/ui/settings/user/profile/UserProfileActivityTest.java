/*
 * Exercises the profile screen's list of rows against the stub server and the saved user. The
 * tests cover gender and birthday edits through their dialogs, the Level row leading to the level
 * test, and an avatar taken through camera and crop and then uploaded. They also cover logout and
 * opening before any user is saved. setUp saves the new account with only its name and password,
 * so fuller data such as the email must come from the server. open() waits until the Email row
 * shows the account's address before any test touches the list.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.MessageInfo;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.quiz.test.QuizTestDescriptionActivity;
import com.pelritor.aphone.ui.settings.user.Accounts;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import kankan.wheel.widget.WheelView;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

	private Context context;
	private String name;
	private UserProfileActivity profile;
	/**
	 * The tests call pause().resume() on this controller to make the same profile screen show data
	 * saved in the meantime. open() replaces it, so it always drives the newest screen.
	 */
	private ActivityController<UserProfileActivity> controller;

	/** A new account, saved as logged in with only its name, and its profile open. */
	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.mediaProvider();
		context = RuntimeEnvironment.getApplication();
		UserDataConfig.cleanData(context);
		name = Accounts.newAccount("secret1");
		UserInfo saved = new UserInfo();
		saved.setUserName(name);
		UserDataConfig.setUserInfo(context, saved, "secret1");
		profile = open();
	}

	private UserProfileActivity open() {
		controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
		final UserProfileActivity p = controller.get();
		TestSupport.await(() -> (name + "@example.com").equals(Accounts.rows(p).get("Email")));
		return p;
	}

	/**
	 * The position is the label's index among the Accounts.rows keys plus the list's header count.
	 * For example, Gender is key index 2, so with one header it is position 3. This relies on the
	 * key order matching the list order. An unknown label gives index -1, one row above the first
	 * item. A null label clicks position 0, which the avatar test uses.
	 */
	private void click(String label) {
		ListView list = (ListView) profile.findViewById(R.id.user_profile_list);
		int row = list.getHeaderViewsCount() + Accounts.rows(profile).keySet().stream().toList().indexOf(label);
		list.performItemClick(null, label == null ? 0 : row, 0);
	}

	@Test
	public void genderAndBirthdayEditsShowTheServersAnswerAndStickAfterARestart() {
		click("Gender");
		AlertDialog wheelDialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = (WheelView) wheelDialog.findViewById(R.id.wheel_view);
		// The wheel starts at item 0 for a user with no gender saved yet.
		assertEquals(0, wheel.getCurrentItem());
		// three rows of one height, the empty slot first: 男 in the middle, 女 below
		shadowOf(Looper.getMainLooper()).idle();
		TextView middle = (TextView) wheel.getChildAt(1);
		assertEquals("男 女", middle.getText() + " " + ((TextView) wheel.getChildAt(2)).getText());
		assertEquals(wheel.getHeight(), 3 * middle.getHeight());
		// With three rows, childCount / 2 + 1 is 3 / 2 + 1 = 2, the row below the middle, so 女 is
		// picked.
		wheel.getChildAt(wheel.getChildCount() / 2 + 1).performClick();
		wheelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "女".equals(Accounts.rows(profile).get("Gender")));

		click("Age");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March, and the saved birthday reads
		// 2015-03-07.
		picker.getDatePicker().updateDate(2015, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The Age row is expected to show whole years from that birthday to today, worked out here
		// in the same way.
		String age = Period.between(LocalDate.of(2015, 3, 7), LocalDate.now()).getYears() + "";
		TestSupport.await(() -> age.equals(Accounts.rows(profile).get("Age")));
		assertEquals("2015-03-07", UserDataConfig.getUser().getBirthday());

		// a restart, and meanwhile the account became VIP: the background login brings it in
		RuntimeEnvironment.getApplication().onCreate();
		// The member record is edited on the server after the restart and before open(). Only a
		// fresh answer from the server can then show Valid until.
		synchronized (StubServer.LOCK) {
			JsonObject m = StubServer.find(StubServer.list("members"), "userName", name);
			m.addProperty("memberType", 1);
			m.addProperty("validDate", "2030-01-01");
		}
		profile = open();
		TestSupport.await(() -> "2030-01-01".equals(Accounts.rows(profile).get("Valid until")));
		// Gender and age must survive the restart along with the new member type.
		assertEquals("VIP member 女 " + age, Accounts.rows(profile).get("Member type") + " "
				+ Accounts.rows(profile).get("Gender") + " " + Accounts.rows(profile).get("Age"));
	}

	@Test
	public void theLevelRowOpensTheLevelTestUntilALevelIsSavedThenShowsIt() {
		// click() depends on this key order; Level is the sixth row.
		assertEquals("[Name, Member type, Gender, Age, Experience, Level, Email]", Accounts.rows(profile).keySet().toString());
		click("Level");
		Intent test = shadowOf(profile).getNextStartedActivity();
		assertEquals(QuizTestDescriptionActivity.class.getName(), test.getComponent().getClassName());
		QuizTestDescriptionActivity desc = Robolectric.buildActivity(QuizTestDescriptionActivity.class, test).setup().get();
		desc.findViewById(R.id.btn_test).performClick();
		// Answers the quiz that was started for a result with RESULT_OK and score 100, then
		// confirms on the description screen.
		shadowOf(desc).receiveResult(shadowOf(desc).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("score", 100));
		desc.findViewById(R.id.btn_confirm).performClick();
		TestSupport.await(() -> desc.isFinishing());

		// Drops what the first Level click started, so the later null check sees only the second
		// click.
		shadowOf(profile).clearNextStartedActivities();
		controller.pause().resume();
		// After a resume, a score of 100 shows as level 3.
		assertEquals("3", Accounts.rows(profile).get("Level"));
		click("Level");
		// Once a level is saved, the row no longer starts the test.
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void aCroppedPictureBecomesTheServedAvatar() throws Exception {
		// The first item of the avatar dialog takes a picture.
		click(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answer carries no data. The screen still goes on to a crop request that
		// returns the picture inline through return-data.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getBooleanExtra("return-data", false));

		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestSupport.await(() -> String.valueOf(UserDataConfig.getUser().getMemberImg()).contains("/avatars/"));
		// The file written as tmp.jpg under FileUtil.PATH must match, byte for byte, what the
		// avatar URL serves, so the upload sends it unchanged.
		byte[] sent = Files.readAllBytes(new File(FileUtil.PATH, "tmp.jpg").toPath());
		try (InputStream in = new URL(UserDataConfig.getUser().getMemberImg()).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
	}

	@Test
	public void logoutAsksThenClearsTheSavedUserAndTheClassComments() {
		MessageInfo comment = new MessageInfo();
		comment.id = 1;
		// A stored class comment lets the test see logout clearing that table.
		IKidsDBHelper.getInstance(context).insertTeachMsg(Arrays.asList(comment));
		ListView list = (ListView) profile.findViewById(R.id.user_profile_list);
		// The last list position is the logout row.
		list.performItemClick(null, list.getCount() - 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog the positive button keeps the user logged in; only the negative one logs
		// out.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(UserDataConfig.isLogin());
		list.performItemClick(null, list.getCount() - 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.await(() -> profile.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertFalse(UserDataConfig.isLogin());
		// After a restart the user is still logged out, the saved password is empty and the
		// comment table has no rows.
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(UserDataConfig.isLogin());
		assertEquals("", UserDataConfig.getPassword(context));
		assertEquals(0, IKidsDBHelper.getInstance(context).getTeachCursor().getCount());
	}

	@Test
	public void opensWithNoUserStoredYetAndShowsTheRowsOnceOneIs() {
		// With nothing saved, the new screen shows no rows. Saving the user and resuming fills the
		// Name row without waiting on the server.
		UserDataConfig.cleanData(context);
		controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
		profile = controller.get();
		assertTrue(Accounts.rows(profile).isEmpty());
		UserInfo saved = new UserInfo();
		saved.setUserName(name);
		UserDataConfig.setUserInfo(context, saved, "secret1");
		controller.pause().resume();
		assertEquals(name, Accounts.rows(profile).get("Name"));
	}

	@Test
	public void changeSexReturnsTheChosenValue() {
		// With is_b true the screen opens with the boy button checked. The sex extra comes back
		// false once girl is chosen.
		Intent intent = new Intent(context, ChangeSexActivity.class).putExtra("is_b", true);
		ChangeSexActivity sex = Robolectric.buildActivity(ChangeSexActivity.class, intent).setup().get();
		assertTrue(((RadioButton) sex.findViewById(R.id.rb_boy)).isChecked());
		sex.findViewById(R.id.rb_girl).performClick();
		sex.findViewById(R.id.rightBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sex).getResultCode());
		assertFalse(shadowOf(sex).getResultIntent().getBooleanExtra("sex", true));
	}
}
