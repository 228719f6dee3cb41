/*
 * Feeds a Gallery an endlessly looping carousel of posters and advances it on a timer. getCount
 * reports Integer.MAX_VALUE whenever there are posters, and every position is mapped back with
 * position % list size, so scrolling seems never to end. notifyDataSetChanged rebuilds the
 * indicator dots, jumps the selection near the middle and restarts the timer. run advances the
 * gallery and re-posts itself on a main-thread handler every mDelayMillis, while a touch pauses
 * the timer and a release resumes it. Selection changes light the matching dot, and a click opens
 * a screen chosen by poster type and logs an analytics event.
 */
package com.pelritor.aphone.ui.home;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.ParseUtil;
import com.android.common.utils.UnitConverter;
import com.pelritor.aphone.common.api.cms.bean.Poster;
import com.pelritor.aphone.ui.artattack.ArtAttackDetailActivity;
import com.pelritor.aphone.ui.base.Series;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.pelritor.aphone.ui.series.detail.SeriesDetailActivity;
import com.pelritor.aphone.ui.web.WebViewActivity;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播图适配器
 */
public class LoopGalleryAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnTouchListener, Runnable{
	/**
	 * Delay in milliseconds, also used when setDelayMillis gets a value that is not positive.
	 */
	private static final int DEFAULT_DELAY_MILLIS = 3000;
	private int mDelayMillis = DEFAULT_DELAY_MILLIS;
	/**
	 * Guards start so only one run is pending at a time. Two pending posts would advance the
	 * carousel twice per interval.
	 */
	private boolean mRunning;
	private final Gallery mGallery;
	private final ViewGroup mIndicators;
	/**
	 * Bound to the main looper so run touches the gallery on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private List<Poster> mList = new ArrayList<Poster>();
	/**
	 * Index in the poster list of the dot currently lit, so onItemSelected can switch it off.
	 */
	private int mLastPosition;
	
	public LoopGalleryAdapter(Gallery gallery, ViewGroup indicators) {
		mGallery = gallery;
		mGallery.setOnTouchListener(this);
		mGallery.setOnItemClickListener(this);
        mGallery.setOnItemSelectedListener(this);
        mIndicators = indicators;
	}

	public void setList(List<Poster> list) {
		// The posters are copied into the adapter's own list, so later changes to the caller's
		// list do not show until setList is called again.
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		initIndicators(); //指示器
		int count = getCount();
		int listSize = mList.size();
		// Starts near the middle so the user can scroll either way. It is rounded down to a
		// multiple of the list size so the first poster shows. Example: MAX_VALUE/2 = 1073741823;
		// with 4 posters, 1073741823 % 4 = 3, giving 1073741820. count > 0 implies listSize > 0, so
		// the modulo cannot divide by zero.
		if (count > 0) {
			int position = count/2;
			position = position - (position % listSize);
			if (position > 0) {
				mGallery.setSelection(position, false);
			}
		}
		
		// Stopping first drops any pending run, so the first advance comes a full delay after the
		// new data.
		stop();
		start();
	}
	
	public void setDelayMillis(int delayMillis) {
		mDelayMillis = delayMillis;
		// Example: setDelayMillis(0) or setDelayMillis(-5) both leave 3000. A new value takes
		// effect at the next post, not for a run already pending.
		if (delayMillis <= 0) {
			mDelayMillis = DEFAULT_DELAY_MILLIS;
		}
	}

	public void start() {
		if (!mRunning) {
			post();
			mRunning = true;
		}
	}

	public void stop() {
		if (mRunning) {
			mHandler.removeCallbacks(this);
			mRunning = false;
		}
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Pausing while the finger is down keeps the timer from moving the gallery under the user.
		// Returning false lets the gallery still handle the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			stop();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			start();
		}
		return false;
	}

	@Override
	public final void run() {
		int position = mGallery.getSelectedItemPosition();
		// The gallery advances and re-posts only while the selection is strictly inside the range.
		// At 0, at the last index, or at -1 when nothing is selected (as with an empty list), no
		// new post is made and the chain stops.
		if (position > 0 && position < getCount() - 1) {
			 position = position + 1;
			HomeGallery.galleryMoveNext(mGallery);
			post();
		}
	}

	private void post() {
		mHandler.postDelayed(this, mDelayMillis);
	}

	@Override
    public int getCount() {
    	// An empty list reports 0, so the gallery never asks for items and the modulo in getItem
    	// never divides by zero.
    	return mList.size() > 0 ? Integer.MAX_VALUE : 0;
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Example: with 4 posters, position 1073741822 gives p = 2, the third dot.
		int p = position % mList.size();
        // setActivated needs API 11, so on older devices no dot is highlighted, though
        // mLastPosition is still tracked.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mLastPosition >= 0) {
                View lastIndicator = mIndicators.getChildAt(mLastPosition);
                // getChildAt returns null for an index with no child, for example when no dots
                // were added.
                if (lastIndicator != null) {
                    lastIndicator.setActivated(false);
                }
            }
            // 只有一张海报时不添加指示器
            View indicator = mIndicators.getChildAt(p);
            if (indicator != null) {
                indicator.setActivated(true);
            }
        }
        mLastPosition = p;
	}

	/*** 初始化指示器	 */
    private void initIndicators() {
    	int childCount = mIndicators.getChildCount();
        // Dots are rebuilt only when their count differs from the list size. A new list of the
        // same size keeps the existing dots. With one poster, 0 differs from 1, so this clears and
        // re-checks on every change but still adds nothing.
        if (childCount != mList.size()) {
            mIndicators.removeAllViews();
            if (mList.size() > 1) { // >1才添加 指示器
                Resources res = mIndicators.getResources();
                int size = res.getDimensionPixelOffset(R.dimen.home_poster_indicator_size);
                int margin = res.getDimensionPixelOffset(R.dimen.home_poster_indicator_margin);
                for (int i = 0; i < mList.size(); i++) {
                ImageView imageView = new ImageView(mIndicators.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                // Only a left margin is set, which spaces the dots apart along the row.
                layoutParams.setMargins(margin, 0, 0, 0);
                layoutParams.gravity=Gravity.CENTER;
                imageView.setLayoutParams(layoutParams);
                Drawable drawable = res.getDrawable(R.drawable.home_poster_indicator);
                imageView.setImageDrawable(drawable);
                mIndicators.addView(imageView);
                }
            }
        }
    }

	@Override
    public Object getItem(int position) {
    	// Maps the virtual position back into the list. Example: 1073741825 with 4 posters gives
    	// index 1.
    	return mList.get(position % mList.size());
    }
    
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;		
		// Rows are reused through the tag holder. Only imageView is filled, and textView stays
		// unset.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header_item,parent,false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.home_item_image);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Poster poster = (Poster) getItem(position);
		
		// Options are built on every call. They cache in memory and on disk and round the corners
		// by 5 dp converted to pixels.
		DisplayImageOptions o = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().
				displayer(new RoundedBitmapDisplayer(UnitConverter.dip2px(parent.getContext(), 5.0F))).
				build();
		ImageLoader.getInstance().displayImage(poster.posterImage, holder.imageView, o);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell posters apart.
		return 0;
	}
	
	class ViewHolder{
		ImageView imageView;
		TextView textView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Poster poster = (Poster) getItem(position);
		String posterType = poster.posterType;
		
		// The label stays null only for an unknown type, and that case returns before logging.
		String posterClickBehavior = null;
//		广告位点击类型（01：剧详情；02：剧视频；03：外链网页；04：创意视频）
		if ("01".equals(posterType)) {
			posterClickBehavior = "点击查看季介绍";
			Series series = new Series();
			series.seriesId = poster.seriesId;
			series.seriesTitleCn=poster.seriesTitle;
			series.shareURL=poster.shareURL;
			SeriesDetailActivity.launch(mGallery.getContext(), PlayUtil.VIEW_FROM_POSTER, series,poster.targetContent);
		} else if("02".equals(posterType)) {
			posterClickBehavior = "点击播放剧视频";
			PlayUtil.launchPlayActivity(mGallery.getContext(), poster.targetContent, poster.seriesId, null, false, PlayUtil.VIEW_FROM_POSTER,
					 null, poster.posterName, false);
		} else if ("03".equals(posterType)) {
			posterClickBehavior = "点击跳转到网页";
			// The context is cast to Activity, so the gallery must sit in an activity for this
			// branch and the next.
			WebViewActivity.launch((Activity) mGallery.getContext(), poster.posterName, poster.targetContent);
		} else if ("04".equals(posterType)) {
			posterClickBehavior = "点击查看创意视频详情页";
			ArtAttackDetailActivity.launch((Activity)mGallery.getContext(), ParseUtil.parseLong(poster.targetContent),poster.posterName);
		} else {
			// Unknown poster types open nothing and send no analytics event.
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("posterClickBehaviour", posterClickBehavior);
		// Reports the click to MobclickAgent with the behaviour label as its only parameter.
		MobclickAgent.onEvent(mGallery.getContext(), "MDCC_20160330_001", map);
	}
	
}
