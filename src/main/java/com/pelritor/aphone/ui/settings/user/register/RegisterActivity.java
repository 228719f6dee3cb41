/*
 * Builds the account registration form, checks its fields in a fixed order, and sends name,
 * password and email through the CMS register call. On success it returns the username and
 * password to the caller as an OK result and closes. onBaseCreate sets the layout and then runs
 * initView. initView wires the protocol link and the register button to onClick. When the running
 * instance is the phone subclass, initView swaps the name, email and repeat fields for phone and
 * code fields. check guards the submit, and checkInput holds the checks for the phone variant.
 */
package com.pelritor.aphone.ui.settings.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.Tools;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.settings.aboutus.InfoActivity;
import com.pelritor.aphone.ui.settings.user.profile.UserPhoneActivity;
import com.ralnozo.aphone.R;

/**
 * 注册
 */
public class RegisterActivity extends CustomActionBarActivity implements
		View.OnClickListener {

	private TextView nameEditText;
	private TextView emailEditText;
	protected TextView passwordEditText; // 密码
	private TextView passwordRepeatEditText; // 验证密码
	protected CheckBox agreeCheck; // 同意注册协议必须勾选

	protected TextView protocolButton; // 注册协议
	protected TextView registerButton; // 注册按钮

	// The phone screen (UserPhoneActivity) shows these two instead of name, email and repeat.
	protected TextView phoneTextView; // 手机号
	protected TextView captchaEditText; // 验证码
	protected View passwordRow; // 密码行: here the password field itself

	
	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		// initView looks views up in this layout, so the layout has to be set before it runs.
		setContentViewId(R.layout.activity_register);
		initView();
		setTitle(R.string.set_register_title_font);
	}

	private void initView() {
		nameEditText = (TextView) findViewById(R.id.register_name);
		emailEditText = (TextView) findViewById(R.id.register_email);
		passwordEditText = (TextView) findViewById(R.id.register_password);
		passwordRepeatEditText = (TextView) findViewById(R.id.register_password_repeat);

		protocolButton = (TextView) findViewById(R.id.register_protocol); // 注册协议
		// Setting the paint's underline flag makes the whole protocol label read as a link without
		// needing a text span.
		protocolButton.getPaint().setUnderlineText(true);
		protocolButton.setOnClickListener(this);

		registerButton = (TextView) findViewById(R.id.register_button); // 注册按钮
		registerButton.setOnClickListener(this);

		agreeCheck = (CheckBox) findViewById(R.id.register_agree); // 协议勾选

		phoneTextView = (TextView) findViewById(R.id.register_phone);
		captchaEditText = (TextView) findViewById(R.id.register_captcha);
		// passwordRow is the password field itself, so hiding passwordRow hides the input, and
		// checkInput then skips its length rule.
		passwordRow = passwordEditText;
		// The runtime type decides the field set, so one layout serves both screens and the
		// subclass inherits every lookup above.
		if (this instanceof UserPhoneActivity) {
			nameEditText.setVisibility(View.GONE);
			emailEditText.setVisibility(View.GONE);
			passwordRepeatEditText.setVisibility(View.GONE);
			phoneTextView.setVisibility(View.VISIBLE);
			captchaEditText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both clickable views share this listener, and a click from any other id does nothing.
		switch (v.getId()) {
		case R.id.register_button: // 注册
			confirm();
			break;
		case R.id.register_protocol: // 显示注册协议
			Intent intent = new Intent(RegisterActivity.this, InfoActivity.class);
			// InfoActivity receives the heading under "title" and the agreement body, taken from a
			// string resource, under "msg".
			intent.putExtra("title", "注册协议");
			intent.putExtra("msg", getResources().getString(R.string.reg_info));
			startActivity(intent);
			break;
		}
	}
	
	protected void confirm() {
		// Nothing is sent unless every check passes, and check has already shown its own toast on
		// failure.
		if (check()) {
			// The values are captured as finals before the asynchronous call, so the callback
			// reports exactly what was submitted even if the fields change later.
			final String name = nameEditText.getText().toString();
			final String pass = passwordEditText.getText().toString();
			final String email = emailEditText.getText().toString();
			// Only onSuccess is overridden here, so the failure path is whatever the callback base
			// type does.
			IkidsTVCMSApi.register(this, new PelriTorApiCallBack() {
				@Override
				public void onSuccess(Object obj) {
					
					SysToast.show(getApplicationContext(), "注册成功");
					
					// A caller that started this screen for a result can read these extras to
					// prefill a login.
					Intent data = new Intent();
					data.putExtra("username", name);
					data.putExtra("password", pass);
					setResult(Activity.RESULT_OK, data);
					RegisterActivity.this.finish();
				}
			}, name, pass, email);
		}
	}

	/**
	 * Returns true only when every rule passes; otherwise it toasts just the first failure, in the
	 * order name, password present, length, repeat match, email present, email format, agreement.
	 */
	private boolean check() {
		
		String toastText = "";
		if (TextUtils.isEmpty(nameEditText.getText())) {
			toastText = "请输入用户名";
		} else if (TextUtils.isEmpty(passwordEditText.getText())) {
			toastText = "请输入密码";
		} else if (passwordEditText.getText().length() < 6 // 密码6位个12位
				|| passwordEditText.getText().length() > 12) {
			toastText = "密码6-12位";
		} else if (!passwordEditText.getText().toString()
				.equals(passwordRepeatEditText.getText().toString())) {
			toastText = "两次密码输入不一致";
		} else if (TextUtils.isEmpty(emailEditText.getText())) {
			toastText = "请输入邮箱用于找回密码";
		} else if (!Tools.isEmail(emailEditText.getText().toString())) {
			toastText = "邮箱格式不正确";
		} else if (!agreeCheck.isChecked()) {
			toastText = "请阅读并同意注册协议";
		} else {
			return true;
		}
		
		// Every failing branch sets a non-empty message, so a false return always comes with a
		// toast.
		if(!TextUtils.isEmpty(toastText)) {
			SysToast.show(getApplicationContext(), toastText);
		}
		
		return false;
	}

	

	

	/**
	 * The phone screen's checks: phone, code, and the password while its row shows. Toasts only
	 * the first that fails.
	 */
	protected boolean checkInput() {
		String toastText;
		if (TextUtils.isEmpty(phoneTextView.getText())) {
			toastText = "请输入手机号";
		} else if (TextUtils.isEmpty(captchaEditText.getText())) {
			toastText = "请输入验证码";
		} else if (passwordRow.getVisibility() == View.VISIBLE
				&& (passwordEditText.getText().length() < 6 || passwordEditText.getText().length() > 12)) {
			toastText = "密码6-12位";
		} else {
			return true;
		}
		SysToast.show(getApplicationContext(), toastText);
		return false;
	}
}
