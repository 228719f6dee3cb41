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
 * Newer screens may also call {@link #setContentView(int)} after super.onCreate: the layout
 * goes into the body under the bar. They use {@link #setRightButton(String)} and
 * {@link #onRightButtonClick()} for the right button.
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

		// bodyLayout is still null here, so this call goes to the overridden setContentView's
		// super branch and sets the whole window. Later calls fill the body instead.
		setContentView(R.layout.activity_base);

		leftBtn = findViewById(R.id.leftBtn);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		centerText = (TextView) findViewById(R.id.centerText);
		FontUtil.loadFont(centerText,1);

		bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
		// The empty listener makes the body clickable, so taps on its empty area are taken by the
		// body.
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
				// The older hook runs first, then the newer one. Subclasses may override either or
				// both.
				rightButtonClick();
				onRightButtonClick();
			}
		});
		
		// Runs last so subclasses can use leftBtn, rightBtn, the title and the body right away.
		onBaseCreate(savedInstanceState);
	}

	/**
	 * Before the base layout is in place this sets the whole window, as usual; afterwards the
	 * layout is put into the body under the bar (see {@link #setContentViewId}).
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (bodyLayout == null) {
			super.setContentView(layoutResID);
		} else {
			setContentViewId(layoutResID);
		}
	}

	public void setContentViewId(int id) {
		// Inflated without a parent, so the layout root's own size attributes are lost.
		// MATCH_PARENT params are given when it is added below.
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
		// Ids of 0 or less still set the window title but leave the bar text unchanged.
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
		// A color of 0 is ignored, so the text color cannot be set to 0 through this method.
		if (color != 0) {
			rightBtn.setTextColor(color);
		}
	}
	
	protected void showRightBtn(){
		rightBtn.setVisibility(View.VISIBLE);
	}

	protected void rightButtonClick() {
	}

	/**
	 * Shows the right button with the text, or hides it when the text is null.
	 */
	protected void setRightButton(String text) {
		if (text == null) {
			rightBtn.setText(null);
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setText(text);
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called when the right button is clicked, after {@link #rightButtonClick()}.
	 */
	protected void onRightButtonClick() {
	}

	/**
	 * Called at the end of onCreate, once the bar and the body are in place. Empty by default.
	 */
	public void onBaseCreate(Bundle savedInstanceState) {
	}
}
