/*
 * Footer for the swipe layout's pull-up load-more gesture, switching among arrow, progress bar and
 * prompt text as the layout reports its state. onSwipe compares the pull distance with the footer
 * height and starts the arrow rotation once on crossing that line. The rotated flag keeps the
 * animation from restarting on every swipe event. onLoadMore shows the progress bar, and complete
 * hides both icons and clears the text. onReset and complete both clear rotated so the next pull
 * starts fresh.
 */
package com.pelritor.aphone.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.ralnozo.aphone.R;

/**
 * 上拉加载更多
 */
public class LoadMoreFooterView extends SwipeLoadMoreFooterLayout {
	private TextView tvRefresh;
	private ImageView ivArrow;
	private ImageView ivSuccess;
	private ProgressBar progressBar;
	
	private boolean rotated = false;
	
	/**
	 * Pixel threshold for a pull long enough to load. The field initializer runs after the super
	 * constructor, so resources are available here.
	 */
	private int mHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height);
	
	private Animation rotateDown;
	
	public LoadMoreFooterView(Context context) {
	    this(context, null);
	}    

	public LoadMoreFooterView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}    

	public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);    
	    // The animation is loaded once and reused for each crossing of the threshold.
	    rotateDown = AnimationUtils.loadAnimation(context,R.anim.rotate_down);
	}    

	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    tvRefresh = (TextView) findViewById(R.id.load_more_tvRefresh);
	    ivArrow = (ImageView) findViewById(R.id.load_more_ivArrow);
	    ivSuccess = (ImageView) findViewById(R.id.load_more_ivSuccess);
	    progressBar = (ProgressBar) findViewById(R.id.load_more_progressbar);
	    
	}    

	@Override
	public void onLoadMore() {
		ivSuccess.setVisibility(View.GONE);
		ivArrow.clearAnimation();
	    ivArrow.setVisibility(View.GONE);
	    progressBar.setVisibility(View.VISIBLE);
	    tvRefresh.setText("读取中...");
	}    

	@Override
	public void onPrepare() {
	    Log.d("TwitterRefreshHeader", "onPrepare()");
	}

	/**
	 * y<=0
	 */
	@Override
	public void onSwipe(float y, boolean isComplete) {
		// Swipe events that arrive after completion leave the views as complete() set them.
		if (!isComplete) {
		    ivArrow.setVisibility(View.VISIBLE);
		    progressBar.setVisibility(View.GONE);
		    ivSuccess.setVisibility(View.GONE);
		    // y is zero or negative while pulling up. With a 60px footer, y = -75 gives 75 >= 60
		    // and shows the release prompt, while y = -40 stays on the drag prompt.
		    if (-y >= mHeight) {
		    	tvRefresh.setText("松开读取更多...");
		    	if (!rotated) {
		    		ivArrow.clearAnimation();
		    		ivArrow.startAnimation(rotateDown);
		    		rotated = true;
		    	}
		    } else {
		    	// Dropping back below the threshold stops the rotation, so crossing again starts
		    	// it anew.
		    	if (rotated) {
		    		ivArrow.clearAnimation();
		    		rotated = false;
		    	}
		    	tvRefresh.setText("拖拽读取更多...");
            }
		}
	}

	@Override
	public void onRelease() {
	    Log.d("TwitterRefreshHeader", "onRelease()");
	}    

	@Override
	public void complete() {
		rotated = false;
		ivArrow.clearAnimation();
	    ivArrow.setVisibility(View.GONE);
	    progressBar.setVisibility(View.GONE);
	    tvRefresh.setText("");
	}

	@Override
	public void onReset() {
		rotated = false;
	    ivSuccess.setVisibility(View.GONE);
	    ivArrow.clearAnimation();
	    ivArrow.setVisibility(View.GONE);
	    progressBar.setVisibility(View.GONE);
	}
}
