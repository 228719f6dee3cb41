/*
 * Gates the parental control screen behind a popup that asks the user to tap back a random
 * three-number code. resetCode fills code with three values from 1 to 10 and shows them as Chinese
 * numerals, and onClick appends each tapped button's number to inputCode and echoes it. After
 * three taps, a full match opens ParentalControlActivity and dismisses the popup, while any
 * mismatch draws a fresh code.
 */
package com.pelritor.aphone.ui.settings.parentalcontrol;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelritor.aphone.ui.base.BasePopupWindow;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长控制密码验证 
 */

public class ParentalControlValidatePopup extends BasePopupWindow implements View.OnClickListener {
	
	private final static String[] CODES_LARGE = {"壹","贰","叁","肆","伍","陆","柒","捌","玖","拾"};
	
	private TextView codeTextView, showCodeTextView;
	
	private List<Integer> code;
	private List<Integer> inputCode;

	public ParentalControlValidatePopup(Activity activity, View parentView) {
		super(activity, parentView);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		
		setContentView(R.layout.popup_parental_control_validate);
		
		View contentView = getContentView();
		
		codeTextView = (TextView) contentView.findViewById(R.id.tv_code);
		showCodeTextView = (TextView) contentView.findViewById(R.id.tv_show_code);
		contentView.findViewById(R.id.btn_one).setOnClickListener(this);
		contentView.findViewById(R.id.btn_two).setOnClickListener(this);
		contentView.findViewById(R.id.btn_three).setOnClickListener(this);
		contentView.findViewById(R.id.btn_four).setOnClickListener(this);
		contentView.findViewById(R.id.btn_five).setOnClickListener(this);
		contentView.findViewById(R.id.btn_six).setOnClickListener(this);
		contentView.findViewById(R.id.btn_seven).setOnClickListener(this);
		contentView.findViewById(R.id.btn_eight).setOnClickListener(this);
		contentView.findViewById(R.id.btn_nine).setOnClickListener(this);
		contentView.findViewById(R.id.btn_ten).setOnClickListener(this);
		
		contentView.findViewById(R.id.parental_control_validate_close).setOnClickListener(this);
		
		inputCode = new ArrayList<Integer>();
		code = new ArrayList<Integer>();
		
		resetCode();
	}
	
	@Override
	public void show () {
		super.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {

		// Checked first because the close button's text is not a number and would fail the parse
		// below.
		if (v.getId() == R.id.parental_control_validate_close) {
			dismiss();
			return ;
		}
		
		// Takes the value from the button's own label, so each number button's text must parse as
		// an integer.
		int num = Integer.parseInt(((TextView)v).getText().toString());
		inputCode.add(num);
		
		showCodeTextView.setText(TextUtils.join(" ", inputCode));
		
		// With three-entry codes this fires on the third tap; e.g. code 4,10,2 and taps 4,10,3
		// fails at index 2.
		if (inputCode.size() >= code.size()) {
			
			// check code
			boolean success = true;
			for (int i = 0; i < code.size(); i ++) {
				if (code.get(i) != inputCode.get(i)) {
					success = false;
					break;
				}
			}
			
			if (success) {
				Intent intent = new Intent(mActivity, ParentalControlActivity.class);
				mActivity.startActivity(intent);
				dismiss();
			} else {
				// A wrong attempt replaces the challenge rather than letting the user retry the
				// same one.
				resetCode();
			}
			
		}
	}
	
	private void resetCode () {
		
		code.clear();
		inputCode.clear();
		
		StringBuffer showBuffer = new StringBuffer();
		
		for (int i = 0; i < 3; i ++) {
			
			int num = getRandomNum();
			
			code.add(num);

			showBuffer.append(CODES_LARGE[num-1]);
			
			// Puts the separator only between entries, so no spaces follow the third numeral.
			if (i < 2) {
				showBuffer.append("    ");
			}
		}
		
		codeTextView.setText(showBuffer);
		showCodeTextView.setText("");
		
	}
	
	private int getRandomNum () {
		int max = 10;
		// Math.random is in [0,1), so this gives 0 to 9; e.g. 0.37 * 10 = 3.7 truncates to 3,
		// returned as 4, which picks the fourth numeral.
		int random=(int) (Math.random() * max);
		return random + 1;
	}

}
