/*
 * launch puts the picture URLs and the start index in the Intent, and onCreate reads them back,
 * treating a missing list as empty. The layout is built in code: a ViewPager fills a black
 * FrameLayout, with a label on top for the current page. The adapter creates and removes plain
 * ImageViews as needed, and each one closes the screen when tapped.
 */
package com.pelritor.aphone.ui.artattack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each, starting at the given one; a tap closes it.
 */
public class ImageDetailActivity extends UmengBaseActivity {

	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_IMAGES = "images";

	private ArrayList<String> mImages;
	private TextView mIndexView;

	public static void launch(Activity context, int position, ArrayList<String> images) {
		Intent intent = new Intent(context, ImageDetailActivity.class);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putStringArrayListExtra(EXTRA_IMAGES, images);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImages = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
		if (mImages == null) {
			mImages = new ArrayList<String>();
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageDetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				// Called without options, so the placeholders from ImageLoaderUtils do not apply
				// here.
				ImageLoader.getInstance().displayImage(mImages.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view that instantiateItem added lets pages far from the current one
				// be dropped.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		mIndexView = new TextView(this);
		mIndexView.setTextColor(Color.WHITE);
		root.addView(pager);
		root.addView(mIndexView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		pager.setCurrentItem(position);
		// The page-change listener reports only changes, so the start page needs this direct call.
		// It reads getCurrentItem rather than the extra, so the label follows the page ViewPager
		// actually shows.
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		// An empty list shows a blank label instead of "1/0". Otherwise the count is 1-based:
		// position 0 of 4 images shows "1/4".
		mIndexView.setText(mImages.isEmpty() ? "" : (position + 1) + "/" + mImages.size());
	}
}
