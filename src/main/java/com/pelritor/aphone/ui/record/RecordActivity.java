/*
 * One ListView serves two tabs by swapping between the history and story adapters. onResume
 * redraws the current tab, so its list loads again each time the screen returns. The story tab
 * first shows stories from the local database, then appends the server's list for a logged-in
 * member; history comes from the server only. The clear button toggles delete mode on both
 * adapters together. An item click opens story playback or resumes the episode, depending on the
 * tab.
 */
package com.pelritor.aphone.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.StoryPageData;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.quiz.storytelling.StoryTellingPlayActivity;
import com.ralnozo.aphone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的中心：最近观看 (左) 和我来讲故事 (右)
 */
public class RecordActivity extends UmengBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private BrowseHistoryAdapter historyAdapter;
	private StoryListAdapter storyAdapter;
	/**
	 * This flag is kept across pauses, so onResume reopens the same tab.
	 */
	private boolean storyTab;
	private boolean delMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		findViewById(R.id.record_left_btn).setOnClickListener(this);
		findViewById(R.id.record_right_btn).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		findViewById(R.id.demo_story).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.record_list);
		listView.setOnItemClickListener(this);
		historyAdapter = new BrowseHistoryAdapter(this);
		storyAdapter = new StoryListAdapter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showTab(storyTab);
	}

	private void showTab(boolean stories) {
		storyTab = stories;
		findViewById(R.id.record_left_btn).setSelected(!stories);
		findViewById(R.id.record_right_btn).setSelected(stories);
		findViewById(R.id.record_story_demo).setVisibility(stories ? View.VISIBLE : View.GONE);
		if (stories) {
			listView.setAdapter(storyAdapter);
			// The story list is cleared and refilled from the database, so each visit starts from
			// the local stories alone.
			storyAdapter.cleanData();
			storyAdapter.addData(IKidsDBHelper.getInstance(this).getStories());
		} else {
			listView.setAdapter(historyAdapter);
		}
		// Signed-out users get no server data; the story tab still shows the database entries.
		if (!UserDataConfig.isLogin())
			return;
		String memberId = UserDataConfig.getUser().getMemberId();
		if (!stories) {
			historyAdapter.loadData(memberId);
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("deviceType", "3");
		IkidsTVCMSApi.getListStory(this, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				// The server's stories are appended after the local entries already added above.
				storyAdapter.addData(g.fromJson(g.toJson(data), StoryPageData.class).getInfo());
			}
		}, map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_left_btn:
			showTab(false);
			break;
		case R.id.record_right_btn:
			showTab(true);
			break;
		case R.id.btn_clear:
			// A single flag drives both adapters, so switching tabs keeps the same delete mode.
			delMode = !delMode;
			historyAdapter.setDeleteMode(delMode);
			storyAdapter.setDeleteMode(delMode);
			break;
		case R.id.demo_story:
			startActivity(new Intent(this, StoryTellingPlayActivity.class).putExtra("demo", true));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (storyTab) {
			// This list has no header view, so the position maps straight to the story adapter.
			startActivity(new Intent(this, StoryTellingPlayActivity.class).putExtra("story", storyAdapter.getStory(position)));
		} else {
			historyAdapter.play(position);
		}
	}
}
