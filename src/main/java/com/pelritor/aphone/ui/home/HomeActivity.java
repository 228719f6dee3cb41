/*
 * Home screen that lists posters fetched from the CMS poster API. When the request succeeds, the
 * untyped result is converted into PosterPageData and wrapped in a PosterAdapter that loads each
 * poster image asynchronously. A tap dispatches on the poster's numeric type: a series detail
 * screen, playback for logged-in users (others get a login prompt), or a web view.
 */
package com.pelritor.aphone.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.ParseUtil;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.Poster;
import com.pelritor.aphone.common.api.cms.bean.PosterPageData;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.pelritor.aphone.ui.series.detail.SeriesDetailActivity;
import com.pelritor.aphone.ui.web.WebViewActivity;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页
 */
public class HomeActivity extends UmengBaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Filled in initView before initData, so the request callback always finds the list.
	 */
	private ListView posterListView;
	/**
	 * Null until the poster request succeeds; before that the list has no rows, so onItemClick
	 * never runs with a null adapter.
	 */
	private PosterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		initView();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// handle poster type and jump to different page
		Poster p = (Poster) adapter.getItem(position);
		// Only types 1, 2 and 3 are handled; any other type leaves the tap without effect.
		int type = ParseUtil.parseInt(p.getType());
		if (type == 1) {
			Intent intent = new Intent(this, SeriesDetailActivity.class);
			intent.putExtra("source", PlayUtil.VIEW_FROM_POSTER);
			// The poster's target content means a season id for type 1, a play target for type 2
			// and a page URL for type 3.
			intent.putExtra("season_id", p.getTargetContent());
			intent.putExtra("series_id", p.getSeriesId());
			intent.putExtra("series_name", p.getSeriesTitle());
			startActivity(intent);
			
		} else if (type == 2) {
			// Playback requires a login; without one, only a toast asking the user to log in is
			// shown.
			if (UserDataConfig.isLogin()) {
				PlayUtil.launchPlayActivity(this, p.getTargetContent(),p.getSeriesId(), null, false, PlayUtil.VIEW_FROM_POSTER, null,p.getPosterName(), false);
			} else {
				SysToast.showPlayLogin(this);
			}
		} else if (type == 3) {
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("web_url", p.getTargetContent());
			startActivity(it);
		}
	}
	
	@Override
	public void onBackPressed() {
		// When this screen runs as a child inside another activity, back presses go to that
		// parent, so the host decides what Back does.
		if(getParent() != null){
			getParent().onBackPressed();
		}else{
			super.onBackPressed();
		}
	}

	private void initView() {
		posterListView = (ListView) findViewById(R.id.home_list);
		posterListView.setOnItemClickListener(this);
	}

	private void initData() {
		IkidsTVCMSApi.poster(this, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				// The callback delivers a plain Object, so it is written back to JSON and read
				// again as PosterPageData to get typed fields.
				PosterPageData pData = g.fromJson(g.toJson(data),
						PosterPageData.class);
				// Each successful response builds a new adapter that replaces the previous one.
				adapter = new PosterAdapter(pData.getInfo(), HomeActivity.this);
				posterListView.setAdapter(adapter);
			}
		});
	}

	/**
	 * 首页 海报展示用 Adapter
	 */
	public class PosterAdapter extends BaseAdapter {

		private Poster[] list;
		private Context context;
		private DisplayImageOptions options;
		private ImageLoader imageLoader;

		public PosterAdapter(Poster[] list, Context context) {
			this.list = list;
			this.context = context;
			// Shows the loading drawable while fetching or when the URL is empty and the error
			// drawable on failure; images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.image_loading)
					.showImageForEmptyUri(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_error).cacheInMemory()
					.cacheOnDisc().build();
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			// A null poster array gives zero rows rather than an exception.
			return list == null ? 0 : list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Returns a blank view when there are no posters; with getCount at 0, this branch is
			// reached only if the list reports rows it does not have.
			if (list == null || list.length <= 0) {
				view = new View(context);
			} else {
				ItemView itemView;
				// Reuses recycled rows: the holder stored in the tag avoids repeating findViewById
				// for every scroll.
				if (convertView == null) {
					itemView = new ItemView();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.home_item, parent, false);
					itemView.posterImageView = (ImageView) convertView
							.findViewById(R.id.home_item_image);
					itemView.descriptionText = (TextView) convertView
							.findViewById(R.id.home_item_description);
					convertView.setTag(itemView);
				} else {
					itemView = (ItemView) convertView.getTag();
				}
				Poster model = list[position];
				itemView.descriptionText.setText(model.getDescription());
				// The image loads asynchronously into the possibly reused view, so an old poster
				// is replaced instead of lingering.
				imageLoader.displayImage(model.getPosterImg(),
						itemView.posterImageView, options);

				view = convertView;
			}

			return view;
		}

		class ItemView {
			private ImageView posterImageView;
			private TextView descriptionText;
		}
	}

	/** A play time in seconds as mm:ss. */
	public static String getDurationString(int seconds) {
		// Minutes are not capped at 59: 125 gives "02:05" and 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
