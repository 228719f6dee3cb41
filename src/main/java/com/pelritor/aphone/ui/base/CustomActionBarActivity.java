package com.pelritor.aphone.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritor.aphone.common.utils.FontUtil;
import com.ralnozo.aphone.R;

/**
 * 基础的ActionBarActivity, 请使用{@link #onBaseCreate}方法进行初始化。</br>
 * 
 * 请使用{@link #setContentViewId}方法设置页面的内容。</br>
 * 
 */
public abstract class CustomActionBarActivity extends UmengBaseActivity {

	protected View leftBtn;
	private TextView centerText;
	protected TextView rightBtn;

	private LinearLayout bodyLayout;
	protected View contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base);

		leftBtn = findViewById(R.id.leftBtn);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		centerText = (TextView) findViewById(R.id.centerText);
		FontUtil.loadFont(centerText,1);

		bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
		bodyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightButtonClick();
			}
		});
		
		onBaseCreate(savedInstanceState);
	}

	public void setContentViewId(int id) {
		contentView = getLayoutInflater().inflate(id, null);
		if(bodyLayout.getChildCount() > 0){
			bodyLayout.removeAllViews();
		}
		if(contentView != null){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			bodyLayout.addView(contentView, params);
		}
	}

	protected void setTitle(String title) {
		if (title != null) {
			centerText.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		if (titleId > 0) {
			centerText.setText(titleId);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (title != null) {
			centerText.setText(title);
		}
	}

	protected void setRightBtnName(String text) {
		if (text != null) {
			rightBtn.setText(text);
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	protected void setRightBtnColor(int color) {
		if (color != 0) {
			rightBtn.setTextColor(color);
		}
	}
	
	protected void showRightBtn(){
		rightBtn.setVisibility(View.VISIBLE);
	}

	protected void rightButtonClick() {
	}

	public abstract void onBaseCreate(Bundle savedInstanceState);
}
