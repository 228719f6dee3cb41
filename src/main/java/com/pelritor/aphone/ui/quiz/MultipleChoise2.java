/*
 * Quiz view with a title and up to three image options, tracking answers the same way as the
 * text-option quiz: answered flag, correctness from the option's Boolean tag, position 1–3 and
 * number of changes. Only the title has a sound, played by one MediaPlayer built lazily on the
 * first click. While it prepares, clicks are ignored. After a bad source or a player error, it is
 * released so the next click rebuilds it. Once prepared, later clicks seek to the start and
 * replay. markBI reports quiz_type "4".
 */
package com.pelritor.aphone.ui.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritor.aphone.common.api.bi.BIQuiz;
import com.pelritor.aphone.common.api.quiz.Quiz;
import com.pelritor.aphone.common.api.quiz.QuizOption;
import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.ralnozo.aphone.R;

public class MultipleChoise2 extends LinearLayout implements IAnswer {
	private MediaPlayer mp;
	private boolean preparing;
	private boolean test;
	
	public void setIsTest(boolean test) {
		this.test = test;
	}
	
	@Override
	public String getType() {
		
		return pData==null?null:pData.type;
	}
	@Override
	public boolean isAnswered() {
		return answered;
	}
	
	private Quiz pData;
	public MultipleChoise2(Context context, Quiz pData) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.multiple_choice2, this);
		this.pData = pData;
		TextView title = (TextView) findViewById(R.id.quiz_title_test);
		title.setText(pData.title);
		
		quiz_answer_a = (ImageView) findViewById(R.id.quiz_image_1);
		quiz_answer_a.setVisibility(View.INVISIBLE);
		quiz_answer_b = (ImageView) findViewById(R.id.quiz_image_2);
		quiz_answer_b.setVisibility(View.INVISIBLE);
		quiz_answer_c = (ImageView) findViewById(R.id.quiz_image_3);
		quiz_answer_c.setVisibility(View.INVISIBLE);

		quiz_answer_a.setOnClickListener(listener);
		quiz_answer_b.setOnClickListener(listener);
		quiz_answer_c.setOnClickListener(listener);

		int i = 0;
		// Each of the first three options gets its answer value as a tag and its picture loaded
		// into the ImageView; further options are ignored.
		for (QuizOption p : pData.data) {
			if (i == 0) {
				quiz_answer_a.setVisibility(View.VISIBLE);
				quiz_answer_a.setTag(p.answer);
				ImageLoaderUtils.loadImage(quiz_answer_a, p.picture);
			} else if (i == 1) {
				quiz_answer_b.setVisibility(View.VISIBLE);
				quiz_answer_b.setTag(p.answer);
				ImageLoaderUtils.loadImage(quiz_answer_b, p.picture);
			} else if (i == 2) {
				quiz_answer_c.setVisibility(View.VISIBLE);
				quiz_answer_c.setTag(p.answer);
				ImageLoaderUtils.loadImage(quiz_answer_c, p.picture);
			}
			i++;
		}
		
		if(TextUtils.isEmpty(pData.titleRecord)) {
			findViewById(R.id.quiz_title_sound).setVisibility(View.GONE);
		} else {
			View sound = findViewById(R.id.quiz_title_sound);
			sound.setVisibility(View.VISIBLE);
			sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// preparing is set once prepareAsync has been called and cleared in onPrepared
					// or onError, so taps during preparation do nothing.
					if(!preparing) {
						if(mp == null) {
							mp = new MediaPlayer();
							mp.reset();
							mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							try {
								mp.setDataSource(pData.titleRecord);
							} catch (Exception e) {
								// On a bad path mp is freed, so a later click builds it again.
								mp.release();
								mp = null;
								return;
							}
							mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mediaplayer) {
									preparing = false;
									mp.start();
								}
							});
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaplayer) {
								}
							});
							mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
									// A failed player is freed, so a later click builds it again.
									preparing = false;
									mediaplayer.release();
									mp = null;
									return true;
								}
							});
							mp.prepareAsync();
							preparing = true;
						} else {
							// A player that already exists was prepared successfully (the error
							// and bad-source paths null it), so replaying only needs a seek to the
							// start.
							mp.seekTo(0);
							mp.start();
						}
					}
				}
			});
		}
	}
	
	private ImageView quiz_answer_a;
	private ImageView quiz_answer_b;
	private ImageView quiz_answer_c;
	private boolean answered;
	private boolean right;
	private int position;
	private int answerCount;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			answered = true;
			
			// Every image frame is reset to the normal background before the tapped one is marked
			// selected.
			findViewById(R.id.quiz_bg_1).setBackgroundResource(R.drawable.quiz_img_normol);
			findViewById(R.id.quiz_bg_2).setBackgroundResource(R.drawable.quiz_img_normol);
			findViewById(R.id.quiz_bg_3).setBackgroundResource(R.drawable.quiz_img_normol);
			
			if(v == quiz_answer_a) {
				findViewById(R.id.quiz_bg_1).setBackgroundResource(R.drawable.quiz_img_selected);
			} else if(v == quiz_answer_b) {
				findViewById(R.id.quiz_bg_2).setBackgroundResource(R.drawable.quiz_img_selected);
			} else if(v == quiz_answer_c) {
				findViewById(R.id.quiz_bg_3).setBackgroundResource(R.drawable.quiz_img_selected);
			}
			
			// In test mode a correct pick plays the click sound, just as a wrong one does.
			if(v.getTag() != null && Boolean.TRUE.equals(v.getTag())) {
				right = true;
				if(!test) {
					QuizSoundUtil.getInstance().playRightSound();
				} else {
					QuizSoundUtil.getInstance().playClickSound();
				}
			} else {
				right = false;
				
				QuizSoundUtil.getInstance().playClickSound();
			}
			
			// Same counting as in the text-option quiz: re-tapping the current image leaves
			// answerCount unchanged. For example, taps C, A, A give 2, with position 1.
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
	public boolean getResult() {
		return right;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// preparing is cleared with the player so that after a reattach the first click can build
		// a new one.
		if(mp != null) {
			mp.release();
			mp = null;
			preparing = false;
		}
	}
	
	@Override
	public int getPosition() {
		return position;
	}
	
	/**
	 * result encodes unanswered "0", wrong "1" and right "2", and answer_time is the number of
	 * distinct selections.
	 */
	public BIQuiz markBI() {
		BIQuiz biq = new BIQuiz();
		biq.result = answered ? (right ? "2" : "1") : "0";
		biq.answer_time = answerCount + "";
		biq.quiz_id = pData.id + "";
		biq.quiz_type = "4";
		
		return biq;
	}
}
