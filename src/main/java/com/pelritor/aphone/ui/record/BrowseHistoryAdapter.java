/*
 * Lists the member's recently watched episodes. loadData fetches them, and getView binds each row.
 * In delete mode each row shows a delete control, which removes the entry on the server and then,
 * in the callback, from the list. play resumes an episode from its saved position. The list is
 * changed only inside API callbacks, and each change is followed by notifyDataSetChanged.
 */
package com.pelritor.aphone.ui.record;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.ParseUtil;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.BrowseHistory;
import com.pelritor.aphone.common.api.cms.bean.BrowseHistoryPageData;
import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.pelritor.aphone.ui.player.PlayUtil;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近观看列表
 */
public class BrowseHistoryAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * loadData replaces this list and deletes shrink it, so a position is valid only until the
	 * next change.
	 */
	private List<BrowseHistory> list = new ArrayList<BrowseHistory>();
	private boolean delMode;

	public BrowseHistoryAdapter(Activity context) {
		this.context = context;
	}

	/** 最近观看和故事列表共用的行 (record_history_item) */
	public static class ViewHolder {
		public ImageView posterImageView;
		public View deleteView;
		public ImageView quizView;
		public TextView titleTextView;
		public TextView descriptionTextView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: the holder is built once per inflated view and found again through
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.record_history_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.posterImageView = (ImageView) convertView.findViewById(R.id.record_history_cover);
			viewHolder.deleteView = convertView.findViewById(R.id.record_delete);
			viewHolder.quizView = (ImageView) convertView.findViewById(R.id.record_history_quiz);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.record_history_title);
			viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.record_history_description);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		final BrowseHistory model = list.get(position);
		ImageLoaderUtils.loadImage(viewHolder.posterImageView, model.getCoverImg());
		viewHolder.titleTextView.setText(model.getEpisodeName());
		viewHolder.descriptionTextView.setText(model.getSeasonName());
		// Every visible field is set on each bind, because a recycled row may still show another
		// entry's state.
		viewHolder.quizView.setImageResource(R.drawable.quiz_answer);
		viewHolder.quizView.setVisibility(model.hasQuiz ? View.VISIBLE : View.GONE);
		viewHolder.deleteView.setVisibility(delMode ? View.VISIBLE : View.GONE);
		// A new listener is made on each bind and captures this row's model, so a recycled row
		// deletes the entry it shows now.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IkidsTVCMSApi.deleteBrowseHistory(context, new PelriTorApiCallBack() {
					@Override
					public void onSuccess(Object data) {
						// The entry is removed by object, not index, so the right one goes even if
						// positions shifted while the request was out.
						list.remove(model);
						notifyDataSetChanged();
					}
				}, model.getHisId());
			}
		});
		return convertView;
	}

	public void loadData(String memberId) {
		IkidsTVCMSApi.browseHistories(context, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				BrowseHistoryPageData pData = g.fromJson(g.toJson(data), BrowseHistoryPageData.class);
				// The list is cleared only when the answer arrives, so the old rows stay on screen
				// until then; a null info leaves the list empty.
				list.clear();
				if (pData.getInfo() != null) {
					for (BrowseHistory h : pData.getInfo())
						list.add(h);
				}
				notifyDataSetChanged();
			}
		}, memberId);
	}

	/** 从上次看到的位置 (秒) 继续播放 */
	public void play(int position) {
		BrowseHistory h = list.get(position);
		// playTime is parsed as seconds and converted to the player's timer form; the series and
		// season ids are passed as null.
		PlayUtil.launchPlayActivity(context, h.getEpisodeId(), null, null, false, PlayUtil.VIEW_FROM_RECENT,
				PlayUtil.secondsToTimer(ParseUtil.parseInt(h.getPlayTime())), h.getEpisodeName(), h.hasQuiz);
	}

	public void setDeleteMode(boolean isDeleteMode) {
		// The refresh makes every visible row show or hide its delete control at once.
		this.delMode = isDeleteMode;
		notifyDataSetChanged();
	}
}
