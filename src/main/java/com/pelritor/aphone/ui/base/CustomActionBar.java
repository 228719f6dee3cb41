/*
 * Title bar inflated from XML, whose left button, right button and title are found by id once
 * inflation finishes. Both buttons get one shared click listener. It dispatches by view id to the
 * handler last passed to setLeftButton or setRightButton, so handlers can be swapped without
 * touching the views. The setters do nothing until onFinishInflate has run. setBackButton fills
 * the left slot with an arrow icon that finishes the host activity.
 */
package com.pelritor.aphone.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.UnitConverter;
import com.ralnozo.aphone.R;

/**
 * 自定义ActionBar
 */
public class CustomActionBar extends RelativeLayout {
	protected Button leftButton;
	protected Button rightButton;
	public TextView titleTextView;
	
	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain these ids, because a missing button would make the listener call
		// here fail.
		leftButton = (Button)findViewById(R.id.custom_action_bar_left);
		leftButton.setOnClickListener(clickListener);
		rightButton = (Button)findViewById(R.id.custom_action_bar_right);
		rightButton.setOnClickListener(clickListener);
		
		titleTextView = (TextView)findViewById(R.id.custom_action_bar_title);
	}

	public void setTitle(CharSequence title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}
	
	public void setTitleTextSize(float size) {
		if (titleTextView != null) {
			titleTextView.setTextSize(size);
		}
	}
	
	/**
	 * 设置返回按钮 
	 */
	public void setBackButton() {
		Drawable drawable = getResources().getDrawable(R.drawable.back_btn);
		// setCompoundDrawables draws using the drawable's bounds, so the icon is first sized to 9
		// by 18 dp, converted to pixels.
		drawable.setBounds(0, 0, UnitConverter.dip2px(getContext(), 9.0F), UnitConverter.dip2px(getContext(), 18.0F));
		
		// The button has no text, only the icon. The handler casts the context to Activity, so the
		// bar must be hosted in an activity.
		setLeftButton(null, drawable, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
	}
	
	public void setRightButton(String title, Drawable rightDrawable, View.OnClickListener listener){
		if (rightButton != null) {
			rightButton.setText(title);
			rightButton.setCompoundDrawables(null, null, rightDrawable, null);
			// The listener is only stored. The shared listener reads it at click time, and null
			// makes the button ignore clicks.
			rightButtonClickListener = listener;
		}
	}
	
	public void setLeftButton(String title, Drawable leftDrawable, View.OnClickListener listener){
		if (leftButton != null) {
			leftButton.setText(title);
			leftButton.setCompoundDrawables(leftDrawable, null, null, null);
			leftButtonClickListener = listener;
		}
	}
	
	private View.OnClickListener leftButtonClickListener;
	private View.OnClickListener rightButtonClickListener;
	
	/**
	 * This is the only listener attached to the views, and it decides by view id which stored
	 * handler runs.
	 */
	private View.OnClickListener clickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.custom_action_bar_left) {
				if (leftButtonClickListener != null) {
					leftButtonClickListener.onClick(v);
				}
			} else if (v.getId() == R.id.custom_action_bar_right) {
				if (rightButtonClickListener != null) {
					rightButtonClickListener.onClick(v);
				}
			}
		}
	};
}
