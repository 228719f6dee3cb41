/*
 * Runs one quiz screen. onCreate wires the buttons and fetches the quizzes: the level-test set
 * when the "test" extra is true, otherwise the episode's set. The callback builds one page view
 * per known quiz type. show puts a single page in the content frame and sets prev/next/done by its
 * position. finishQuiz reads each page's answer through IAnswer, posts all answers as one BI
 * report and replaces the pages with a results view; in test mode it also returns the score to the
 * caller. The sound helper is initialised on create and released on destroy.
 */
package com.pelritor.aphone.ui.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.bi.BIQuiz;
import com.pelritor.aphone.common.api.bi.BISupport;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.quiz.Quiz;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.quiz.storytelling.StoryTellingView;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An episode's quiz, one question per page (prev/next, done on the last), ending on the results.
 * With the extra "test" it runs the level test instead and hands its score back as "score".
 */
public class QuizActivity extends UmengBaseActivity {
	private String episodeId;
	private boolean test;
	/**
	 * Pages are kept in the order the server returned them; index is the page on screen and stays
	 * 0 until build runs.
	 */
	private List<View> pages = new ArrayList<View>();
	private int index;
	private FrameLayout content;
	private View bottom;
	private View prev;
	private View next;
	private View done;
	private View next2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		QuizSoundUtil.getInstance().init(this);
		episodeId = getIntent().getStringExtra("episode_id");
		test = getIntent().getBooleanExtra("test", false);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("episode_name"));
		content = (FrameLayout) findViewById(R.id.content);
		bottom = findViewById(R.id.quiz_bottom);
		prev = findViewById(R.id.prev);
		next = findViewById(R.id.next);
		done = findViewById(R.id.quiz_done);
		next2 = findViewById(R.id.next2);
		findViewById(R.id.quiz_quit).setOnClickListener(listener);
		prev.setOnClickListener(listener);
		next.setOnClickListener(listener);
		done.setOnClickListener(listener);
		next2.setOnClickListener(listener);
		// Both stay hidden until build shows the first page, so if no quiz has a known type, no
		// paging button ever appears.
		prev.setVisibility(View.INVISIBLE);
		next.setVisibility(View.INVISIBLE);

		PelriTorApiCallBack call = new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				// The callback data is serialised back to JSON and parsed again as Quiz[], which
				// turns whatever the API layer decoded into typed objects.
				Gson g = new Gson();
				build(g.fromJson(g.toJson(data), Quiz[].class));
			}
		};
		if (test) {
			IkidsTVCMSApi.levelTestQuizzes(this, call);
		} else {
			IkidsTVCMSApi.quizzes(this, call, episodeId);
		}
	}

	/** One view per quiz by its type; types this screen does not know are skipped. */
	private void build(Quiz[] quizzes) {
		for (Quiz q : quizzes) {
			if ("3".equals(q.type)) {
				MultipleChoise1 v = new MultipleChoise1(this, q);
				v.setIsTest(test);
				pages.add(v);
			} else if ("4".equals(q.type)) {
				MultipleChoise2 v = new MultipleChoise2(this, q);
				v.setIsTest(test);
				pages.add(v);
			} else if ("11".equals(q.type)) {
				StoryTellingView v = new StoryTellingView(this, q);
				v.setStoryCallback(storyCallback);
				pages.add(v);
			}
		}
		// An empty list leaves the content frame empty; show is never called, so index stays 0.
		if (pages.size() > 0) {
			show(0);
		}
	}

	private void show(int i) {
		index = i;
		content.removeAllViews();
		content.addView(pages.get(i));
		// Example: with 3 pages, page 0 hides prev and shows next, and page 2 shows prev, removes
		// next and shows done.
		boolean last = i == pages.size() - 1;
		prev.setVisibility(i > 0 ? View.VISIBLE : View.INVISIBLE);
		next.setVisibility(last ? View.GONE : View.VISIBLE);
		done.setVisibility(last ? View.VISIBLE : View.GONE);
	}

	/** Reports every answer, then shows the results in place of the questions. */
	private void finishQuiz() {
		boolean[] results = new boolean[pages.size()];
		List<BIQuiz> bi = new ArrayList<BIQuiz>();
		int right = 0;
		for (int i = 0; i < pages.size(); i++) {
			// Every built page, story pages included, must implement IAnswer, or this cast throws.
			IAnswer answer = (IAnswer) pages.get(i);
			results[i] = answer.getResult();
			if (results[i]) {
				right++;
			}
			bi.add(answer.markBI());
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("device_id", BISupport.getDeviceId(this));
		map.put("memberId", UserDataConfig.getInstance(this).getMemberId());
		map.put("episodeId", episodeId);
		map.put("data", new Gson().toJson(bi));
		// This is sent with a null callback, so the results screen neither waits for the report
		// nor reacts to it.
		IkidsTVCMSApi.quizBI(this, null, map);

		QuizFinishView finishView = new QuizFinishView(this, results);
		if (test) {
			// the level test scores out of 100
			int score = right * 100 / results.length;
			finishView.setScore(score);
			setResult(RESULT_OK, new Intent().putExtra("score", score));
		}
		content.removeAllViews();
		content.addView(finishView);
		prev.setVisibility(View.GONE);
		// With the button row gone, next2 is the only control left, and its click falls through to
		// finish().
		findViewById(R.id.quiz_btns).setVisibility(View.GONE);
		next2.setVisibility(View.VISIBLE);
	}

	/** No paging while a story is being recorded. */
	private StoryTellingView.IStoryCallback storyCallback = new StoryTellingView.IStoryCallback() {
		@Override
		public void onStart() {
			// INVISIBLE rather than GONE keeps the bar's space, so the page does not shift while
			// recording.
			bottom.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onStop() {
			bottom.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == prev) {
				show(index - 1);
			} else if (v == next) {
				show(index + 1);
			} else if (v == done) {
				finishQuiz();
			} else {
				// quit, or close on the results page
				finish();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The bounds check covers the case where no pages were built, with index 0 and an empty
		// list.
		if (index < pages.size() && pages.get(index) instanceof StoryTellingView) {
			((StoryTellingView) pages.get(index)).onActivityPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QuizSoundUtil.getInstance().release();
	}
}
