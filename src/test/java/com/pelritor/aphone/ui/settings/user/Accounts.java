/*
 * Test helpers for accounts on the stub server. newAccount registers a name made unique with
 * System.nanoTime through the API and waits for the callback. loggedIn adds a login through the
 * real LoginActivity, waiting until that screen finishes. rows reads the profile list into
 * label-to-value pairs, and type sets a field's text.
 */
package com.pelritor.aphone.ui.settings.user;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.ralnozo.aphone.R;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/** Test helpers: a fresh account on the stand-in server, typing, and the profile's rows. */
public final class Accounts {

	/**
	 * A private constructor, so the class only serves its static helpers.
	 */
	private Accounts() {
	}

	/** Registers a new account (email: name@example.com) and returns its name. */
	public static String newAccount(String password) {
		// nanoTime keeps names distinct within a JVM, so repeated registrations never hit a taken
		// name.
		final String name = "u" + System.nanoTime();
		final boolean[] done = { false };
		// A bare activity that only supplies the context for the API call.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IkidsTVCMSApi.register(activity, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				done[0] = true;
			}
		}, name, password, name + "@example.com");
		TestSupport.await(() -> done[0]);
		return name;
	}

	/** A new account, logged in through the login screen; returns its name. */
	public static String loggedIn(String password) {
		String name = newAccount(password);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button).performClick();
		// LoginActivity finishes once the login has gone through, so finishing is the signal that
		// this helper waits for.
		TestSupport.await(() -> login.isFinishing());
		return name;
	}

	/** The profile's rows, label to value. */
	public static Map<String, String> rows(UserProfileActivity profile) {
		ListView list = (ListView) profile.findViewById(R.id.user_profile_list);
		Map<String, String> rows = new LinkedHashMap<String, String>();
		// Header and footer views are skipped. For example, with 1 header, 1 footer and 9
		// positions, rows 1 to 7 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			UserProfileActivity.UserProfileItem item = (UserProfileActivity.UserProfileItem) list.getItemAtPosition(i);
			// Labels are resolved to their display strings, so callers look up keys such as Email.
			rows.put(profile.getString(item.labelResId), item.value);
		}
		return rows;
	}

	/**
	 * Sets the text directly, without key events.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
