/*
 * Login screen that checks the typed user name and password, sends them through
 * IkidsTVCMSApi.login, and when the response is non-null turns it into a UserInfo. It stores that
 * UserInfo with the password via UserDataConfig, opens UserProfileActivity and closes itself.
 * Clicks from all four controls go to one onClick switch on the view id. Third-party login offers
 * two SHARE_MEDIA platforms in a dialog and hands off to UmengLogin. Registration is started for a
 * result; on RESULT_OK the returned credentials are filled in and login runs by clicking the login
 * button in code.
 */
package com.pelritor.aphone.ui.settings.user.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.common.utils.Tools;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.umeng.UmengLogin;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.settings.user.password.ForgetPasswordActivity;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.pelritor.aphone.ui.settings.user.register.RegisterActivity;
import com.ralnozo.aphone.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends CustomActionBarActivity implements
		View.OnClickListener {
	private EditText nameEditText;
	private EditText passwordEditText;
	private View loginButton;
	private TextView forgetButton;
	private View thirdButton;
	private TextView registerButton;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		// The layout is set first so the lookups in initView can find its views.
		setContentViewId(R.layout.activity_login);
		initView();

		// Both fields start empty; onActivityResult may fill them later from registration.
		nameEditText.setText("");
		passwordEditText.setText("");
	}

	private void initView() {
		setTitle(getResources().getString(R.string.set_login_title_font));

		nameEditText = (EditText) findViewById(R.id.login_name);
		passwordEditText = (EditText) findViewById(R.id.login_password);

		loginButton = findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		thirdButton = findViewById(R.id.login_third);
		thirdButton.setOnClickListener(this);

		registerButton = (TextView) findViewById(R.id.login_rigster);
		registerButton.getPaint().setUnderlineText(true);
		registerButton.setOnClickListener(this);

		forgetButton = (TextView) findViewById(R.id.login_forget);
		forgetButton.getPaint().setUnderlineText(true);
		forgetButton.setOnClickListener(this);
	}

	private void login() {
		// Input is trimmed, so a name of only spaces counts as empty and shows the user name
		// prompt.
		final String name = nameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			SysToast.show(this, "请输入用户名");
			return;
		}
		final String password = passwordEditText.getText().toString().trim();
		// This check is reached only with a non-empty name, so its message is the password prompt.
		if (Tools.isNull(name, password)) {
			SysToast.show(this, "请输入密码");
			return;
		}

		// The result arrives later in onSuccess; only the success path is handled here, and the
		// screen stays open until then.
		IkidsTVCMSApi.login(this, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object data) {
				Gson gson = new Gson();
				// The response is serialised to JSON and parsed back, turning the untyped data
				// into a UserInfo bean.
				UserInfo pData = gson.fromJson(gson.toJson(data),
						UserInfo.class);
				if (pData != null) {
					// The trimmed password the user typed is saved with the user info.
					UserDataConfig.setUserInfo(getApplicationContext(), pData,
							password);

					Intent intent = new Intent(LoginActivity.this,
							UserProfileActivity.class);
					startActivity(intent);
					// Finishing removes the login screen, so Back from the profile does not return
					// here.
					finish();
				}
			}
		}, name, password, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button: {
			login();
			break;
		}
		case R.id.login_third: {

			// The item index picks the platform: 0 is SINA, 1 is TENCENT, and any other index does
			// nothing.
			new AlertDialog.Builder(this)
					.setItems(
							new String[] { "新浪微博", "腾讯微博" },
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										UmengLogin.doLogin(LoginActivity.this,
												SHARE_MEDIA.SINA);
									} else if (which == 1) {
										UmengLogin.doLogin(LoginActivity.this,
												SHARE_MEDIA.TENCENT);
									}
								}
							}).show();
			break;
		}
		case R.id.login_forget: {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.login_rigster: {
			Intent intent = new Intent(this, RegisterActivity.class);
			// Request code 100 must match the check in onActivityResult, or the returned
			// credentials are ignored.
			startActivityForResult(intent, 100);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Registration finished: fill in the new credentials and log in
		if (requestCode == 100 && resultCode == RESULT_OK) {
			nameEditText.setText(data.getStringExtra("username"));
			passwordEditText.setText(data.getStringExtra("password"));

			// performClick goes through onClick to login(), so the filled values pass the same
			// checks as typed input.
			loginButton.performClick();
		}
	}
}
