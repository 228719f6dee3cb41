/*
 * Shows a series one season at a time. loadSeasons fetches every season and picks the one whose id
 * matches the season_id extra, or index 0. showSeason fills the list header from that season and
 * requests its episodes. The season picker and the share button both read listSeason and
 * currentSeason, which are empty and 0 until the seasons arrive. Episodes fill an inner adapter
 * below a header that cannot be selected. A click plays the episode for a logged-in user or shows
 * a login prompt.
 */
package com.pelritor.aphone.ui.series.detail;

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
import com.pelritor.aphone.common.api.cms.bean.Episode;
import com.pelritor.aphone.common.api.cms.bean.EpisodePageData;
import com.pelritor.aphone.common.api.cms.bean.Season;
import com.pelritor.aphone.common.api.cms.bean.SeasonPageData;
import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧详情: one season's introduction and its episodes. Extras: source, series_id, series_name and,
 * from a poster, season_id (else the first season is shown).
 */
public class SeriesDetailActivity extends CustomActionBarActivity implements AdapterView.OnItemClickListener {

	private String source;
	private String seriesId;
	/**
	 * This is null when no poster passed it; then no season matches and currentSeason stays 0.
	 */
	private String seasonId;

	private ListView episodeListView;
	private ImageView posterImageView;
	private TextView titleChText;
	private TextView titleEnText;
	private TextView typeText;
	private TextView introduceText;
	private TextView seasonText;

	private List<Season> listSeason = new ArrayList<Season>();
	/**
	 * Index into listSeason; it means something only after loadSeasons has filled the list.
	 */
	private int currentSeason;
	private SeriesDetailSeasonView seasonView;
	private EpisodeAdapter adapter;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_series_detail);
		source = getIntent().getStringExtra("source");
		seriesId = getIntent().getStringExtra("series_id");
		seasonId = getIntent().getStringExtra("season_id");
		setTitle(getIntent().getStringExtra("series_name"));
		setRightBtnName(getString(R.string.str_share));
		initView();
		loadSeasons();
	}

	private void initView() {
		episodeListView = (ListView) findViewById(R.id.series_detail_list);
		View header = LayoutInflater.from(this).inflate(R.layout.series_detail_header, episodeListView, false);
		posterImageView = (ImageView) header.findViewById(R.id.series_detail_poster);
		titleChText = (TextView) header.findViewById(R.id.series_detail_title_ch);
		titleEnText = (TextView) header.findViewById(R.id.series_detail_title_en);
		typeText = (TextView) header.findViewById(R.id.series_detail_type);
		introduceText = (TextView) header.findViewById(R.id.series_detail_introduce);
		seasonText = (TextView) header.findViewById(R.id.series_detail_season);
		seasonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// seasonView is null until the seasons load, so a tap before then does nothing.
				if (seasonView != null) {
					seasonView.show(currentSeason, v);
				}
			}
		});
		// Because of this header, ListView positions are shifted by one: position 1 is the first
		// episode, and getItemAtPosition in onItemClick accounts for that.
		episodeListView.addHeaderView(header, null, false);
		adapter = new EpisodeAdapter();
		episodeListView.setAdapter(adapter);
		episodeListView.setOnItemClickListener(this);
	}

	@Override
	protected void onRightButtonClick() {
		// Sharing needs a loaded season; before that the button does nothing.
		if (!listSeason.isEmpty()) {
			new SeriesDetailShareView().show(this, rightBtn, listSeason.get(currentSeason));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// same play path as the home posters: logged-in users only
		Episode e = (Episode) parent.getItemAtPosition(position);
		if (UserDataConfig.isLogin()) {
			// The season id comes from the current selection, not from the season_id extra, so a
			// season chosen in the picker is the one played.
			PlayUtil.launchPlayActivity(this, e.getEpisodeId(), seriesId, listSeason.get(currentSeason).getSeasonId(),
					e.isPay, source, null, e.getTitleCn(), e.hasQuiz);
		} else {
			SysToast.showPlayLogin(this);
		}
	}

	private void loadSeasons() {
		IkidsTVCMSApi.seasons(this, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				SeasonPageData pData = g.fromJson(g.toJson(data), SeasonPageData.class);
				if (pData.getInfo() != null) {
					for (Season s : pData.getInfo()) {
						// When several seasons match, the last one wins. Example: ids [a, b, c]
						// with season_id b sets currentSeason to 1, the size just before b is
						// added and so b's index.
						if (s.getSeasonId().equals(seasonId)) {
							currentSeason = listSeason.size();
						}
						listSeason.add(s);
					}
				}
				// The picker is made even when no seasons came back; showSeason then returns early
				// on the empty list.
				seasonView = new SeriesDetailSeasonView(SeriesDetailActivity.this, listSeason);
				seasonView.setOnSeasonSelectedListener(new SeriesDetailSeasonView.OnSeasonSelectedListener() {
					@Override
					public void onSeasonSelected(int position) {
						currentSeason = position;
						showSeason();
					}
				});
				showSeason();
			}
		}, seriesId);
	}

	private void showSeason() {
		if (listSeason.isEmpty()) {
			return;
		}
		Season s = listSeason.get(currentSeason);
		ImageLoaderUtils.loadImage(posterImageView, s.getCoverImg());
		titleChText.setText(s.getTitleCn());
		titleEnText.setText(s.getTitleEn());
		typeText.setText(s.getType());
		introduceText.setText(s.getIntroduce());
		seasonText.setText(String.format("第%s季", s.getnSeason()));
		// The old episodes are cleared at once, so the previous season's list never sits under the
		// new header while the request is out.
		adapter.setList(null);
		loadEpisodes(s.getSeasonId());
	}

	private void loadEpisodes(final String id) {
		IkidsTVCMSApi.episodes(this, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				// an answer for a season no longer shown is dropped
				if (!id.equals(listSeason.get(currentSeason).getSeasonId())) {
					return;
				}
				Gson g = new Gson();
				EpisodePageData pData = g.fromJson(g.toJson(data), EpisodePageData.class);
				adapter.setList(pData.getInfo());
			}
		}, id);
	}

	private class EpisodeAdapter extends BaseAdapter {

		private Episode[] list;

		public void setList(Episode[] list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, which is the state between a season change and the
			// arrival of its episodes.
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
			ItemView itemView;
			// The row views are looked up once per inflated view and reused through the tag when
			// the row is recycled.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(SeriesDetailActivity.this).inflate(
						R.layout.series_detail_episode_item, parent, false);
				itemView.image = (ImageView) convertView.findViewById(R.id.series_detail_episode_image);
				itemView.free = convertView.findViewById(R.id.series_detail_episode_free);
				itemView.title = (TextView) convertView.findViewById(R.id.series_detail_episode_title);
				itemView.quiz = convertView.findViewById(R.id.series_detail_episode_quiz);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			Episode model = list[position];
			ImageLoaderUtils.loadImage(itemView.image, model.getCoverImg());
			// The free marker shows only on episodes that are not pay episodes.
			itemView.free.setVisibility(model.isPay ? View.GONE : View.VISIBLE);
			itemView.title.setText(model.getTitleCn());
			itemView.quiz.setVisibility(model.hasQuiz ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ItemView {
			private ImageView image;
			private View free;
			private TextView title;
			private View quiz;
		}
	}
}
