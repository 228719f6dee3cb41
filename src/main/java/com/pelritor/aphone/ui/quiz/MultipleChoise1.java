/*
 * Quiz view with a title and up to three text options, each of which can have a sound button.
 * Tapping an option records that the question was answered, whether it is correct (the option's
 * Boolean tag), its position 1–3, and how many times the choice changed. markBI packs this into a
 * BIQuiz. Before the SoundPool has loaded every sample, a sound click plays the path stored in the
 * button's tag through a MediaPlayer. After loading, the tags hold sample numbers instead. The
 * pool and the player are released on detach.
 */
package com.pelritor.aphone.ui.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.ParseUtil;
import com.pelritor.aphone.common.api.bi.BIQuiz;
import com.pelritor.aphone.common.api.quiz.Quiz;
import com.pelritor.aphone.common.api.quiz.QuizOption;
import com.ralnozo.aphone.R;

public class MultipleChoise1 extends LinearLayout implements IAnswer {
	private Quiz pData;
	private SoundPool soundpool;
	private int audioCount;
	private boolean loaded;
	private MediaPlayer mp;
	
	private boolean test;
	
	public void setIsTest(boolean test) {
		this.test = test;
	}
	
	@Override
	public String getType() {
		return pData==null?null:pData.type;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The pool is built only once per attach, and only when the quiz has options.
		if(soundpool == null && (pData != null && pData.data != null && pData.data.length > 0)) {
			soundpool = new SoundPool(4, AudioManager.STREAM_MUSIC,100);
			soundpool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// audioCount counts outstanding loads; it is incremented as each load is
					// queued and reaches zero only after the last one completes.
					audioCount--;
					if(audioCount == 0) {
						loaded = true;
						// Once every sample is loaded, the buttons play by sound id (1..4) instead of by path
						int[] ids = {R.id.quiz_title_sound, R.id.quiz_sound_a, R.id.quiz_sound_b, R.id.quiz_sound_c};
						int j = 0;
						for(int id : ids) {
							View sound = findViewById(id);
							sound.setOnClickListener(playSound);
							sound.setTag(j++ + 1);
						}
					}
				}
			});
			// Loads run in the order title, then options. The tag numbers 1..4 assigned in the
			// callback rely on this order.
			soundpool.load(pData.titleRecord, 0);
			audioCount++;
			for(int i = 0; i < pData.data.length; i++) {
				soundpool.load(pData.data[i].record, i + 1);
				audioCount++;
			}
		}
	}
	
	/**
	 * Options beyond the third are ignored. Missing ones stay INVISIBLE, so they keep their place
	 * in the layout. Each answer TextView's tag holds that option's answer value, which the answer
	 * listener compares with Boolean.TRUE.
	 */
	public MultipleChoise1(Context context, Quiz pData) {
		super(context);
		this.pData = pData;
		LayoutInflater.from(context).inflate(R.layout.multiple_choice1, this);
		TextView title = (TextView) findViewById(R.id.quiz_title_test);
		title.setText(pData.title);
		
		quiz_answer_a = (TextView) findViewById(R.id.quiz_answer_a);
		quiz_answer_a.setVisibility(View.INVISIBLE);
		quiz_answer_b = (TextView) findViewById(R.id.quiz_answer_b);
		quiz_answer_b.setVisibility(View.INVISIBLE);
		quiz_answer_c = (TextView) findViewById(R.id.quiz_answer_c);
		quiz_answer_c.setVisibility(View.INVISIBLE);

		quiz_answer_a.setOnClickListener(listener);
		quiz_answer_b.setOnClickListener(listener);
		quiz_answer_c.setOnClickListener(listener);

		int i = 0;
		for (QuizOption p : pData.data) {
			if (i == 0) {
				quiz_answer_a.setVisibility(View.VISIBLE);
				quiz_answer_a.setText("A." + p.word);
				quiz_answer_a.setTag(p.answer);
				
				View s = findViewById(R.id.quiz_sound_a);
				// An empty record hides the button; otherwise its tag holds the path that
				// playSound uses until the pool has loaded.
				if(TextUtils.isEmpty(p.record)) {
					s.setVisibility(View.GONE);
				} else {
					s.setVisibility(View.VISIBLE);
					s.setTag(p.record);
					s.setOnClickListener(playSound);
				}
			} else if (i == 1) {
				quiz_answer_b.setVisibility(View.VISIBLE);
				quiz_answer_b.setText("B." + p.word);
				quiz_answer_b.setTag(p.answer);
				
				View s = findViewById(R.id.quiz_sound_b);
				if(TextUtils.isEmpty(p.record)) {
					s.setVisibility(View.GONE);
				} else {
					s.setVisibility(View.VISIBLE);
					s.setTag(p.record);
					s.setOnClickListener(playSound);
				}
			} else if (i == 2) {
				quiz_answer_c.setVisibility(View.VISIBLE);
				quiz_answer_c.setText("C." + p.word);
				quiz_answer_c.setTag(p.answer);
				
				View s = findViewById(R.id.quiz_sound_c);
				if(TextUtils.isEmpty(p.record)) {
					s.setVisibility(View.GONE);
				} else {
					s.setVisibility(View.VISIBLE);
					s.setTag(p.record);
					s.setOnClickListener(playSound);
				}
			}
			i++;
		}
		
		View titleSound = findViewById(R.id.quiz_title_sound);
		if(TextUtils.isEmpty(pData.titleRecord)) {
			titleSound.setVisibility(View.GONE);
		} else {
			titleSound.setVisibility(View.VISIBLE);
			titleSound.setTag(pData.titleRecord);
			
			titleSound.setOnClickListener(playSound);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Resetting loaded and audioCount makes clicks fall back to MediaPlayer and lets a later
		// attach reload the pool from zero.
		if(soundpool != null) {
			soundpool.release();
			soundpool = null;
			audioCount = 0;
			loaded = false;
		}
		
		if(mp != null) {
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * When loaded, the tag is parsed as a sample number and played at full volume, once, at normal
	 * rate.
	 */
	private View.OnClickListener playSound = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loaded) {
				soundpool.play(ParseUtil.parseInt("" + v.getTag()), 1, 1, 1, 0, 1);
			} else {
				// One MediaPlayer is reused: reset clears any previous source, and a source that
				// cannot be set ends the click silently.
				if(mp == null) {
					mp = new MediaPlayer();
				}
				mp.reset();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					mp.setDataSource("" + v.getTag());
				} catch (Exception e) {
					return;
				}
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaplayer) {
						mp.start();
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaplayer) {
						mp.reset();
					}
				});
				// Playback starts in onPrepared, and completion resets the player so the next
				// click can set a new source.
				mp.prepareAsync();
			}
		}
	};
	
	private TextView quiz_answer_a;
	private TextView quiz_answer_b;
	private TextView quiz_answer_c;
	private boolean answered;
	/**
	 * right reflects only the latest tap, not the first.
	 */
	private boolean right;
	/**
	 * position is 0 until the first answer, then 1, 2 or 3 for A, B or C.
	 */
	private int position;
	/**
	 * answerCount counts the distinct selections in sequence; re-tapping the current option does
	 * not count. For example, taps A, A, B give 2, with position 2.
	 */
	private int answerCount;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			answered = true;
			
			((ViewGroup)quiz_answer_a.getParent()).setBackgroundResource(0);
			((ViewGroup)quiz_answer_b.getParent()).setBackgroundResource(0);
			((ViewGroup)quiz_answer_c.getParent()).setBackgroundResource(0);
			((ViewGroup)v.getParent()).setBackgroundResource(R.drawable.quiz_answer);
			
			if(v.getTag() != null && Boolean.TRUE.equals(v.getTag())) {
				right = true;
				
				// In test mode a correct pick plays the same click sound as a wrong one.
				if(!test) {
					QuizSoundUtil.getInstance().playRightSound();
				} else {
					QuizSoundUtil.getInstance().playClickSound();
				}
			} else {
				right = false;
				
				QuizSoundUtil.getInstance().playClickSound();
			}
			
			if(v == quiz_answer_a) {
				if(position != 1) {
					answerCount++;
				}
				position = 1;
			} else if(v == quiz_answer_b) {
				if(position != 2) {
					answerCount++;
				}
				position = 2;
			} else if(v == quiz_answer_c) {
				if(position != 3) {
					answerCount++;
				}
				position = 3;
			}
		}
	};
	@Override
	public boolean isAnswered() {
		return answered;
	}
	@Override
	public boolean getResult() {
		return right;
	}
	@Override
	public int getPosition() {
		return position;
	}

	/**
	 * result is "0" when unanswered, "1" when wrong and "2" when right. answer_time carries
	 * answerCount, and quiz_type "3" identifies this text-option view.
	 */
	public BIQuiz markBI() {
		BIQuiz biq = new BIQuiz();
		biq.result = answered ? (right ? "2" : "1") : "0";
		biq.answer_time = answerCount + "";
		biq.quiz_id = pData.id + "";
		biq.quiz_type = "3";
		return biq;
	}
}
