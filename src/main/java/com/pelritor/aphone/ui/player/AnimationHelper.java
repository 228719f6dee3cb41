/*
 * Builds nine view animations once, in the constructor, and hands them out through getters. Each
 * getter returns the same object on every call, so callers share one instance per animation,
 * including its duration and repeat settings.
 */
package com.pelritor.aphone.ui.player;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画帮助类
 */
public class AnimationHelper {

	/**
	 * Offsets are RELATIVE_TO_SELF: -1.0 means one full height of the animated view above its
	 * place, and 1.0 one height below or one width to the right.
	 */
	private TranslateAnimation mSlideInTopAnimation;
	private TranslateAnimation mSlideOutTopAnimation;
	private TranslateAnimation mSlideInBottomAnimation;
	private TranslateAnimation mSlideOutBottomAnimation;
	private TranslateAnimation mSlideInRightAnimation;
	private TranslateAnimation mSlideOutRightAnimation;
	private AlphaAnimation mAlphaInAnimation;
	private AlphaAnimation mAlphaOutAnimation;
	private RotateAnimation mRotateAnimation;
	
	public AnimationHelper() {
		initAnimation();
	}
	
	private void initAnimation() {
		// Y runs from -1.0 to 0.0, so the view starts one own height above and ends in its layout
		// position after 500 ms.
		mSlideInTopAnimation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, -1.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f);
		mSlideInTopAnimation.setDuration(500);
	    // Each out animation reverses its in partner; here Y goes from 0.0 to -1.0.
	    mSlideOutTopAnimation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, -1.0f);
	    mSlideOutTopAnimation.setDuration(500);
	    mSlideInBottomAnimation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 1.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f);
	    mSlideInBottomAnimation.setDuration(500);
	    mSlideOutBottomAnimation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 1.0f);
	    mSlideOutBottomAnimation.setDuration(500);
	    // X starts at 1.0, one own width to the right, and ends at 0.0; Y stays at 0.
	    mSlideInRightAnimation = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f);
	    mSlideInRightAnimation.setDuration(500);
	    mSlideOutRightAnimation = new TranslateAnimation(
	    		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
	    		Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.0f);
	    mSlideOutRightAnimation.setDuration(500);
	    
	    // Fade out goes from opaque 1.0 to transparent 0.0 and fade in does the reverse, both over
	    // 500 ms like the slides.
	    mAlphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);
	    mAlphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
	    mAlphaOutAnimation.setDuration(500);
	    mAlphaInAnimation.setDuration(500);
	    
	    LinearInterpolator lin = new LinearInterpolator();
	    // Pivot 0.5, 0.5 relative to the view is its centre, so the view spins in place from 0 to
	    // 360 degrees.
	    mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
	    mRotateAnimation.setDuration(1000); 
	    // Infinite repeat with a linear interpolator gives a steady 360 degrees per 1000 ms, with
	    // no slow-down at each loop.
	    mRotateAnimation.setRepeatCount(Animation.INFINITE); 
	    mRotateAnimation.setInterpolator(lin);
	}

	/**
	 * @return the mSlideInTopAnimation
	 */
	public TranslateAnimation getSlideInTopAnimation() {
		return mSlideInTopAnimation;
	}

	/**
	 * @return the mSlideOutTopAnimation
	 */
	public TranslateAnimation getSlideOutTopAnimation() {
		return mSlideOutTopAnimation;
	}

	/**
	 * @return the mSlideInBottomAnimation
	 */
	public TranslateAnimation getSlideInBottomAnimation() {
		return mSlideInBottomAnimation;
	}

	/**
	 * @return the mSlideOutBottomAnimation
	 */
	public TranslateAnimation getSlideOutBottomAnimation() {
		return mSlideOutBottomAnimation;
	}

	/**
	 * @return the mSlideInRightAnimation
	 */
	public TranslateAnimation getSlideInRightAnimation() {
		return mSlideInRightAnimation;
	}

	/**
	 * @return the mSlideOutRightAnimation
	 */
	public TranslateAnimation getSlideOutRightAnimation() {
		return mSlideOutRightAnimation;
	}

	/**
	 * @return the mAlphaInAnimation
	 */
	public AlphaAnimation getAlphaInAnimation() {
		return mAlphaInAnimation;
	}

	/**
	 * @return the mAlphaOutAnimation
	 */
	public AlphaAnimation getAlphaOutAnimation() {
		return mAlphaOutAnimation;
	}

	/**
	 * @return the mRotateAnimation
	 */
	public RotateAnimation getRotateAnimation() {
		return mRotateAnimation;
	}
	
}
