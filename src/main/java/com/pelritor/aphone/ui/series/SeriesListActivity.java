/*
 * Fetches the series catalogue once when the screen is created and shows each series as a row with
 * a cover, a title and a status badge; tapping a row opens the detail screen with that series' id
 * and name. listSeries is created in initView before loadData runs, and the same list object is
 * handed to the nested adapter, so the adapter shows whatever the callback appended. When the
 * screen is embedded in a parent activity, the back key is passed to the parent.
 */
package com.pelritor.aphone.ui.series;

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

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.Series;
import com.pelritor.aphone.common.api.cms.bean.SeriesPageData;
import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.pelritor.aphone.ui.series.detail.SeriesDetailActivity;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列类别列表首页
 * 
 */
public class SeriesListActivity extends UmengBaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Filled by the load callback and shared with the adapter, so activity and adapter positions
	 * refer to the same elements.
	 */
	private List<Series> listSeries;
	private ListView seriesListView;
	private SeriesAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series);
		
		initView();
		// Must follow initView, because the callback appends to listSeries, which initView
		// creates.
		loadData();
	}
	
	private void initView(){
		seriesListView =(ListView) findViewById(R.id.series_list);
		seriesListView.setOnItemClickListener(this);
		listSeries = new ArrayList<Series>();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// open the detail page of the tapped series
		Intent intent = new Intent(SeriesListActivity.this,SeriesDetailActivity.class);
		// Tells the detail screen that it was opened from this list.
		intent.putExtra("source", PlayUtil.VIEW_FROM_SERIESLIST);
		// position indexes listSeries directly, which is the same list object the adapter shows, so
		// positions match.
		intent.putExtra("series_id", listSeries.get(position).getSeriesId());
		intent.putExtra("series_name",listSeries.get(position).getTitleCn());
		startActivity(intent);
	    
	}
	@Override
	public void onBackPressed() {
		// When this activity is hosted inside another activity, back is handled by the host
		// instead of finishing only this child.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	private void loadData() {
		IkidsTVCMSApi.series(this, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				// The untyped response is written to JSON and read back to get typed page data.
				SeriesPageData pData = g.fromJson(g.toJson(data), SeriesPageData.class);
				Series [] array =pData.getInfo();
				// A null info array leaves the list unchanged, but the adapter is still set, so an
				// empty list shows no rows.
				if (array != null) {
					for (Series s : array) {
						listSeries.add(s);
					}
				}
				// The adapter is created only once; a later callback reuses it and sets it again
				// so the list view redraws.
				if (adapter == null)
					adapter = new SeriesAdapter(listSeries, SeriesListActivity.this);
				seriesListView.setAdapter(adapter);
			}
		});
	}
	/**
	 * Binds rows straight from the list it is given, without copying it, so changes the activity
	 * makes to that list show on the next redraw.
	 */
	public class SeriesAdapter extends BaseAdapter {
		private List<Series> list;
		private Context context;

		public SeriesAdapter(List<Series> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ItemView {
			private ImageView statusImgView;
			private ImageView coverImgView;
			private TextView titleCnTextView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Positions past the end of the list get an empty placeholder view instead of a row.
			if (list != null && list.size() > position) {
				ItemView itemView;
				if (convertView == null) {
					itemView = new ItemView();
					convertView = LayoutInflater.from(context).inflate(R.layout.series_item, null);
					itemView.statusImgView = (ImageView) convertView.findViewById(R.id.series_status);
					itemView.coverImgView = (ImageView) convertView.findViewById(R.id.series_image);
					itemView.titleCnTextView = (TextView) convertView.findViewById(R.id.series_title);
					convertView.setTag(itemView);
				} else {
					itemView = (ItemView) convertView.getTag();
				}
				Series model = list.get(position);
				itemView.titleCnTextView.setText(model.getTitleCn());
				ImageLoaderUtils.loadImage(itemView.coverImgView, model.getCoverImg());
				// The badge shows only when the status is exactly the string "1"; any other value,
				// including null, hides it.
				itemView.statusImgView.setVisibility("1".equals(model.getStatus()) ? View.VISIBLE : View.GONE);
				view = convertView;
			} else
				view = new View(context);
			return view;
		}
	}
}
