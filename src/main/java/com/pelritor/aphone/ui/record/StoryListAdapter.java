/*
 * Shows recorded stories as rows with a cover, title, date and duration, plus one icon that either
 * uploads a local recording or opens a share menu for an uploaded one. Callers fill the list with
 * addData, clear it with cleanData and show or hide the per-row delete buttons with setDeleteMode,
 * and each of these redraws the rows. Deleting removes a local story through the database helper
 * at once, but a server story leaves the list only when the delete request succeeds. After a
 * successful upload, the row's Story object is overwritten in place with the server's fields and
 * marked as not local, so its icon becomes share.
 */
package com.pelritor.aphone.ui.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.Story;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.umeng.UmengShare;
import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.pelritor.aphone.common.utils.SysToast;
import com.ralnozo.aphone.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StoryListAdapter extends BaseAdapter {
	private Activity context;
	private List<Story> list;
	/**
	 * When true, every row shows its delete button; it changes only through setDeleteMode, which
	 * also redraws the rows.
	 */
	private boolean delMode;

	public StoryListAdapter(Activity context) {
		this.context = context;
		list = new ArrayList<Story>();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if ((list != null) && (list.size() > 0)) {
			// Rows reuse the holder type nested in BrowseHistoryAdapter, so record_history_item
			// must contain all five ids looked up below.
			BrowseHistoryAdapter.ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.record_history_item, parent, false);
				viewHolder = new BrowseHistoryAdapter.ViewHolder();
				viewHolder.posterImageView = (ImageView) convertView.findViewById(R.id.record_history_cover);
				viewHolder.deleteView = convertView.findViewById(R.id.record_delete);
				viewHolder.quizView = (ImageView) convertView.findViewById(R.id.record_history_quiz);
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.record_history_title);
				viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.record_history_description);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (BrowseHistoryAdapter.ViewHolder) convertView.getTag();
			final Story model = list.get(position);
			// A local story keeps its cover as a file path, which is turned into a file URI before
			// loading; a server story's coveImg is passed as it is.
			if (model.isLocalFile && model.coveImg != null)
				ImageLoaderUtils.loadImage(viewHolder.posterImageView, Uri.fromFile(new File(model.coveImg)).toString());
			else
				ImageLoaderUtils.loadImage(viewHolder.posterImageView, model.coveImg);
			viewHolder.titleTextView.setText(model.storyTitle);

			// time
			if (!TextUtils.isEmpty(model.storyTime))
				model.storyTime = model.storyTime.replaceAll("/", ".");
			// The slashes were replaced with dots just above, so the pattern uses dots; the null
			// guard below covers a failed parse.
			Date d = DateUtils.parse(model.storyTime, "yyyy.MM.dd HH:mm:ss");
			String formatDate = DateUtils.format(d, "yyyy.MM.dd");
			if (formatDate == null)
				formatDate = "";
			// Splits duration by 60 into minutes and seconds, each padded to two digits, so 125
			// gives 02:05.
			String formatTime = String.format("%02d:%02d", model.duration / 60, model.duration % 60);

			viewHolder.descriptionTextView.setText(formatDate + "   " + formatTime);
			// A story counts as uploaded exactly when it is not a local file, which chooses
			// between the share and upload icons.
			setRightIcon(viewHolder.quizView, !model.isLocalFile, model);
			viewHolder.deleteView.setVisibility(delMode ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind, so a recycled row deletes the story now
			// shown at this position, captured as the final model.
			viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					new AlertDialog.Builder(v.getContext()).setMessage("确认要删除录制的故事吗？")
							.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteStory(model);
								}
							}).show();
				}
			});
			view = convertView;
		} else {
			view = new View(context);
		}
		return view;
	}

	private String getTime(int duration) {
		int min = duration / 60;
		int sec = duration % 60;
		return new StringBuilder(min > 10 ? min + "" : "0" + min).append(":").append(sec > 10 ? sec + "" : "0" + sec).toString();
	}

	/**
	 * Local stories are deleted by audioName from the database helper and removed from the list at
	 * once; server stories are deleted through the CMS API, and the list changes only inside
	 * onSuccess, so the row stays if the request does not succeed.
	 */
	private void deleteStory(final Story model) {
		if (model.isLocalFile) {
			IKidsDBHelper.getInstance(context).deleteStory(model.audioName);
			list.remove(model);
			notifyDataSetChanged();
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("storyId", model.storyId);
			map.put("deviceType", "3");// deviceType:3
			IkidsTVCMSApi.deleteStory(context, new PelriTorApiCallBack() {
				@Override
				public void onSuccess(Object data) {
					list.remove(model);
					notifyDataSetChanged();
				}
			}, map);

		}

	}

	/**
	 * Shows the icon on every row and binds its click to the given story: upload when not yet
	 * uploaded, otherwise a share menu.
	 */
	private void setRightIcon(ImageView iv, final boolean uploaded, final Story model) {
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(uploaded ? R.drawable.center_list_share : R.drawable.center_list_upload);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!uploaded) {
					IKidsDBHelper.getInstance(context).upload(model, context, new PelriTorApiCallBack() {
						@Override
						public void onSuccess(Object data) {
							// The local record is deleted by audioName before model.audioName is
							// overwritten below, so the old local name is the one removed.
							IKidsDBHelper.getInstance(context).deleteStory(model.audioName);
							SysToast.show(context, "上传成功");
							Gson g = new Gson();
							// The untyped response is written to JSON and read back to turn it
							// into a Story whose fields can be copied.
							Story s = g.fromJson(g.toJson(data), Story.class);
							// Clearing isLocalFile makes the next bind show the share icon and
							// route deletes to the server.
							model.isLocalFile = false;
							model.storyId = s.storyId;
							model.audioName = s.audioName;
							model.coveImg = s.coveImg;
							model.duration = s.duration;
							model.videoUrl = s.videoUrl;
							model.storyTitle = s.storyTitle;
							notifyDataSetChanged();
						}
					});

				} else {
					new AlertDialog.Builder(context).setTitle("分享到").setItems(new String[] { "新浪微博", "腾讯微博", "微信朋友圈" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is the index of the tapped item, so 0, 1 and 2 follow
									// the order of the items array above.
									if (which == 0) {
										UmengShare.getInstance().share(context, SHARE_MEDIA.SINA, "大家来听我讲的故事吧", model.coveImg, model.videoUrl);
									} else if (which == 1) {
										UmengShare.getInstance().share(context, SHARE_MEDIA.TENCENT, "大家来听我讲的故事吧", model.coveImg, model.videoUrl);
									} else if (which == 2) {
										UmengShare.getInstance().share(context, SHARE_MEDIA.WEIXIN_CIRCLE, "大家来听我讲的故事吧", model.coveImg, model.videoUrl);
									}
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Appends to the current rows rather than replacing them; a null list changes nothing.
	 */
	public void addData(List<Story> list) {
		if (list != null) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void addData(Story[] info) {
		if (info != null) {
			for (Story story : info)
				list.add(story);
			notifyDataSetChanged();
		}
	}

	/**
	 * Empties the list and redraws, leaving no rows until addData is called again.
	 */
	public void cleanData() {
		list.clear();
		notifyDataSetChanged();
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.delMode = isDeleteMode;
		notifyDataSetChanged();
	}

	/**
	 * Same element as getItem, but typed as Story.
	 */
	public Story getStory(int position) {
		return list.get(position);
	}
}
