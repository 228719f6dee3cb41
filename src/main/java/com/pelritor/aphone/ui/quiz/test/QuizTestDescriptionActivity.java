/*
 * Shows the level test's description and starts QuizActivity in test mode for a result. On
 * RESULT_OK it maps the returned score to one of three levels and swaps in the result layout.
 * Confirm posts that level to the server as the member's difficulty. Only when that call succeeds
 * is the server's user info stored locally and the screen closed.
 */
package com.pelritor.aphone.ui.quiz.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.pelritor.aphone.ui.quiz.QuizActivity;
import com.ralnozo.aphone.R;

import java.util.HashMap;

/**
 * The level test: its description, the test itself (QuizActivity in test mode), then the level
 * its score gives; confirm saves that level as the member's difficulty.
 */
public class QuizTestDescriptionActivity extends CustomActionBarActivity {
	private static final int REQUEST_TEST = 1;
	// difficulty "1".."3", by score: under 50, under 100, 100
	private static final String[] LEVELS = { "Starter", "Mover", "Flyer" };
	private static final String[] LEVEL_DESCS = { "Simple words and short sentences.",
			"Everyday sentences and short stories.", "Longer stories and faster speech." };
	private String difficulty;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setTitle(R.string.set_study_difficult_test_desc_title);
		setContentView(R.layout.activity_quiz_test_description);
		findViewById(R.id.btn_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(QuizTestDescriptionActivity.this, QuizActivity.class);
				it.putExtra("test", true);
				it.putExtra("episode_name", getString(R.string.set_study_difficult_test_desc_title));
				startActivityForResult(it, REQUEST_TEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A test that is cancelled or quit without RESULT_OK leaves the description page as it is.
		if (requestCode != REQUEST_TEST || resultCode != RESULT_OK) {
			return;
		}
		int score = data.getIntExtra("score", 0);
		// Example: a score of 66 gives level 1, so difficulty "2" and "Mover"; only a full 100
		// reaches "Flyer".
		int level = score < 50 ? 0 : score < 100 ? 1 : 2;
		difficulty = String.valueOf(level + 1);
		// Replacing the content view drops the description layout and its test button.
		setContentView(R.layout.activity_quiz_test_result);
		((TextView) findViewById(R.id.level)).setText(LEVELS[level]);
		((TextView) findViewById(R.id.level_desc)).setText(LEVEL_DESCS[level]);
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", UserDataConfig.getInstance(this).getMemberId());
		map.put("difficulty", difficulty);
		map.put("deviceType", "3");
		IkidsTVCMSApi.updateMember(this, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson g = new Gson();
				UserInfo info = g.fromJson(g.toJson(data), UserInfo.class);
				// The local user info is replaced with the server's copy before the screen closes;
				// without success the screen stays open.
				UserDataConfig.setUserInfo(QuizTestDescriptionActivity.this, info, null);
				finish();
			}
		}, map);
	}
}
