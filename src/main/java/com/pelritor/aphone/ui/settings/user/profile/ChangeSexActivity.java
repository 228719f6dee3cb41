/*
 * Gender picker whose two radio buttons start from the boolean extra "is_b". Each radio click
 * rebuilds the result intent with a boolean "sex" extra, and each change of check moves the check
 * mark drawable. The right button returns RESULT_OK with that intent and finishes.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

public class ChangeSexActivity extends CustomActionBarActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	/**
	 * Stays null until a radio button is clicked; the setChecked calls in getIntentInfo do not go
	 * through onClick.
	 */
	private Intent intent;
	private RadioButton rb_boy;
	private RadioButton rb_girl;
	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_change_sex);
		setTitle(R.string.user_profile_gender);
		init();
	}

	private void init() {
		setRightBtnName("保存");
		rb_boy = (RadioButton) findViewById(R.id.rb_boy);
		rb_girl = (RadioButton) findViewById(R.id.rb_girl);
		rb_boy.setOnClickListener(this);
		rb_girl.setOnClickListener(this);
		rb_boy.setOnCheckedChangeListener(this);
		rb_girl.setOnCheckedChangeListener(this);
		// Runs after the listeners are set, so the setChecked calls fire onCheckedChanged and draw
		// the check mark for the starting choice.
		getIntentInfo();
	}
	@Override
	protected void rightButtonClick() {
		super.rightButtonClick();
		setResult(Activity.RESULT_OK, this.intent);
		finish();
	}
	private void getIntentInfo() {
		// A missing extra gives false, so the girl button starts checked.
		Boolean isBoy = getIntent().getBooleanExtra("is_b", false);
		rb_boy.setChecked(isBoy);
		rb_girl.setChecked(!isBoy);
	}
	@Override
	public void onClick(View v) {
		intent = new Intent();
		switch (v.getId()) {
		case R.id.rb_boy:
			intent.putExtra("sex", true);
			break;

		// Any other clicked view, here rb_girl, records false.
		default:
			intent.putExtra("sex", false);
			break;
		}
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts, and each branch sets both drawables so just one
		// shows the mark.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_boy:
			{
				rb_boy.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.icon_list_checked, 0);
				rb_girl.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
			}
			case R.id.rb_girl:
			{
				rb_boy.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
				rb_girl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_list_checked, 0);
				break;
			}

			default:
				break;
			}
		}
	}

}
