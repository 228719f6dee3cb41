/*
 * Base for a popup that slides up at the bottom of an anchor view and dims the activity behind it.
 * The constructor stores the activity and anchor, turns both flags on, then runs onCreate, which
 * sets up dismissal by an outside touch, the slide animation and an internal dismiss listener.
 * showAtLocation lowers the activity window alpha to 0.65. On dismiss, the internal listener sets
 * it back to 1 and then calls the listener the caller stored through setOnDismissListener.
 */
package com.pelritor.aphone.ui.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ralnozo.aphone.R;

/**
 * 
 * 类名称：BasePopupWindow
 * 功能描述：PopupWindow封装
 */
public class BasePopupWindow extends PopupWindow {
	protected Activity mActivity;
	protected View mParentView;
	protected boolean translucence;
	protected boolean animation;
	
	public BasePopupWindow(Activity activity, View parentView){
		super(activity);
		mActivity = activity;
		mParentView = parentView;
		
		// Both flags are set before onCreate reads them. A subclass constructor body runs after
		// this one, so changing the flags there does not affect the animation or listener already
		// set up.
		animation = true;
		translucence = true;
		onCreate();
	}
	
	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
	
	protected void setContentView(int layoutResID) {
		// The layout is inflated with a null parent, so its root's own width and height are not
		// applied, and the next two calls set the size instead.
		setContentView(LayoutInflater.from(mActivity).inflate(layoutResID, null));
		//宽度铺满，高度随内容
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	protected void onCreate(){
		//点击外部可以取消窗体
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		if (animation) {
			setAnimationStyle(R.style.popupSlideFromBottom);
		}
		
		if (translucence) {
			// This calls super because this class's setOnDismissListener only stores the listener.
			// Going through it would mean the window alpha is never restored.
			super.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams attr = mActivity.getWindow().getAttributes();
					attr.alpha = 1f;
					mActivity.getWindow().setAttributes(attr);
					
					if (mOnDismissListener != null) {
						mOnDismissListener.onDismiss();
					}
				}
			});
		}
	}
	
	public void show() {
		showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		if (translucence) {
			WindowManager.LayoutParams attr = mActivity.getWindow().getAttributes();
			attr.alpha = 0.65f;
			mActivity.getWindow().setAttributes(attr);
		}
	}
	
	private OnDismissListener mOnDismissListener;
	
	/**
	 * 只保存监听器，由内部的关闭监听在恢复背景透明度后回调
	 */
	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}

}
