/*
 * Lets a user record a spoken story over a quiz background image, play it back, and save it with a
 * typed title. The view moves through three states. doStepOne is idle. doStepTwo starts recording.
 * doStepThree stops recording and shows the save, cancel, play and title controls. Save records
 * the story in the database, while cancel returns to idle and deletes the unsaved audio file.
 * timeHandler drives two loops from the shared fields: message 0 updates the recording clock and
 * voice level, and message 1 moves the seek bar during playback. The IAnswer results report
 * whether a story was saved.
 */
package com.pelritor.aphone.ui.quiz.storytelling;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.pelritor.aphone.common.api.bi.BIQuiz;
import com.pelritor.aphone.common.api.quiz.Quiz;
import com.pelritor.aphone.common.db.IKidsDBHelper;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.ui.quiz.IAnswer;
import com.pelritor.aphone.ui.quiz.QuizVoiceView;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StoryTellingView extends LinearLayout implements IAnswer {
	private ImageView fullBg;
	private ImageView btn;
	private TextView recordTimeText;
	private SeekBar seekBar;
	private View saveBtn;
	private View cancelBtn;
	private View quizPlay;
	private TextView input;
	private View leftLine;
	private View rightLine;
	private TextView quiz_time1;
	private TextView quiz_time2;
	private ImageView playPause;
	private View voice_layout;
	private QuizVoiceView quiz_voice;
	/**
	 * SystemClock time when recording began; both the on-screen clock and the saved duration are
	 * measured from it.
	 */
	private long beginTime;
	private Quiz pData;
	private MediaRecorder mRecorder;
	/**
	 * True while recording, so the single record button either starts or stops depending on it.
	 */
	private boolean start;
	private File recordFile;
	private MediaPlayer mediaPlayer;
	private String imagepath;
	private long storyTime;
	private boolean saved;
	/**
	 * Bitmap delivered by the image loader; it stays null if loading fails or is cancelled, and
	 * then no image file is written on save.
	 */
	private Bitmap loadedImage;
	public StoryTellingView(Context context, Quiz data) {
		super(context);
		pData = data;
		LayoutInflater.from(context).inflate(R.layout.story_telling, this);
		fullBg = (ImageView) findViewById(R.id.st_bg);
		DisplayImageOptions opt = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_loading)
		.showImageForEmptyUri(R.drawable.image_loading)
		.showImageOnFail(R.drawable.image_error).cacheInMemory()
		.cacheOnDisc().build();
		// Loading is asynchronous, so the background may appear after the view is already
		// interactive.
		ImageLoader.getInstance().loadImage(data.background, opt, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				loadedImage = bmp;
				fullBg.setImageBitmap(bmp);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		// Progress is kept in thousandths of the playback duration; both seekChange and
		// timeHandler message 1 use this scale.
		seekBar.setMax(1000);
		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		quiz_time1 = (TextView) findViewById(R.id.quiz_time1);
		quiz_time2 = (TextView) findViewById(R.id.quiz_time2);
		btn = (ImageView) findViewById(R.id.st_btn);
		btn.setOnClickListener(listener);
		recordTimeText = (TextView) findViewById(R.id.st_time);
		saveBtn = findViewById(R.id.st_save);
		cancelBtn = findViewById(R.id.st_cancel);
		quizPlay = findViewById(R.id.quiz_play);
		quizPlay.setOnClickListener(listener);
		input = (TextView) findViewById(R.id.st_input);
		playPause = (ImageView) findViewById(R.id.playpause);
		voice_layout = findViewById(R.id.voice_layout);
		quiz_voice = (QuizVoiceView) findViewById(R.id.quiz_voice);
		playPause.setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);
		cancelBtn.setOnClickListener(listener);
		// On first entry recordFile is still null, so this only sets up the idle controls.
		doStepOne();
		seekBar.setOnSeekBarChangeListener(seekChange);
	}
	private void doStepOne() {
		start = false;
		dismissAll();
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.storytelling_start);
		// An unsaved recording is thrown away on every return to idle; a saved one is kept because
		// the database refers to it.
		if(!saved && recordFile != null && recordFile.exists()) {
			recordFile.delete();
		}
		release();
	}
	private void release() {
		if(mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * The recorder is started before any state or UI change, so a failure leaves the view idle and
	 * never calls onStart.
	 */
	private void doStepTwo() {
		
		try {
			launchRecord();
		} catch (Exception e) {
			Toast.makeText(getContext(), "录音出错啦", Toast.LENGTH_LONG).show();
			doStepOne();
			return;
		}
		if(call != null) {
			call.onStart();
		}
		start = true;
		dismissAll();
		voice_layout.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
		recordTimeText.setVisibility(View.VISIBLE);
		leftLine.setVisibility(View.VISIBLE);
		rightLine.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.stroytelling_stop);
		// beginTime is taken after the recorder is running, so the clock counts from the real
		// start.
		beginTime = SystemClock.elapsedRealtime();
		recordTimeText.setText("00:00");
		timeHandler.sendEmptyMessage(0);
	}
	/**
	 * Wall-clock milliseconds when the recorder was created; it names both files so they pair up,
	 * e.g. 12345 gives quiz_12345.amr and quizimg_12345.png.
	 */
	private long timeBegin;
	private void launchRecord() throws IllegalStateException, IOException {
		// A live recorder is left untouched, so no second file is created.
		if(mRecorder == null) {
			timeBegin = System.currentTimeMillis();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recordFile = new File(FileUtil.PATH + "quiz_" + timeBegin + ".amr");
			// A new recording is not saved yet, whatever an earlier one was.
			saved = false;
			// The directory is created before the file, so the first recording on a device does
			// not fail on a missing folder.
			recordFile.getParentFile().mkdirs();
			recordFile.createNewFile();
			mRecorder.setOutputFile(recordFile.getPath());
			mRecorder.prepare();
			mRecorder.start();
		}
	}
	private IStoryCallback call;
	public void setStoryCallback(IStoryCallback call) {
		this.call = call;
	}
	
	/**
	 * Fires both for user drags and for setProgress calls from timeHandler; only user changes
	 * seek. For example, with a duration of 90000 ms and progress 250, seekTo gets 22500, and
	 * 75000 ms displays as 01:15.
	 */
	private SeekBar.OnSeekBarChangeListener seekChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean user) {
			
			if(mediaPlayer != null && mediaPlayer.getDuration() > 0) {
				if(user && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
					mediaPlayer.seekTo(mediaPlayer.getDuration() * progress / 1000);
				}
				int time = mediaPlayer.getCurrentPosition();
				int time2 = mediaPlayer.getDuration();
				quiz_time1.setText(String.format("%02d:%02d", time / 60000, time / 1000 % 60));
				quiz_time2.setText(String.format("%02d:%02d", time2 / 60000, time2 / 1000 % 60));
			}
		}
	};
	/**
	 * Message 0 repeats every 200 ms while recording, and message 1 repeats every second during
	 * playback.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				// Once dismissAll hides the clock, the loop ends instead of rescheduling.
				if(recordTimeText.getVisibility() != View.VISIBLE) {
					return;
				}
				// For example, 125000 ms shows as 02:05; past 300000 ms recording stops.
				long time = SystemClock.elapsedRealtime() - beginTime;
				recordTimeText.setText(String.format("%02d:%02d", time / 60000, time / 1000 % 60));
				// recording stops by itself after five minutes
				if(time > 5 * 60 * 1000) {
					doStepThree();
				} else {
					timeHandler.sendEmptyMessageDelayed(0, 200);
				}
				if(mRecorder != null) {
					quiz_voice.setVoice(mRecorder.getMaxAmplitude());
				}
					
			} else if (msg.what == 1) {
				// For example, position 30000 of 120000 sets progress 250, which in turn refreshes
				// the time labels through seekChange. The hasMessages check keeps only one pending
				// tick.
				if(mediaPlayer != null) 
				if(mediaPlayer.getCurrentPosition() > 0 && mediaPlayer.getDuration() > 0) {
					seekBar.setProgress(mediaPlayer.getCurrentPosition() * 1000 / mediaPlayer.getDuration());
					if(!timeHandler.hasMessages(1))
						timeHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};
	/**
	 * Recording length in whole seconds, truncated, so 65.9 s is stored as 65.
	 */
	private int duration;
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtils.e("~~~view gone");
		// A recording still running ends as the stop button ends it; then the player is freed too.
		if(mRecorder != null) {
			doStepThree();
		}
		release();
	}
	/**
	 * Ends recording and shows the save, cancel, play and title controls. It runs from the stop
	 * button, after five minutes, or when the view leaves the window while recording.
	 */
	private void doStepThree() {
		if(call != null) {
			call.onStop();
		}
		duration = (int) ((SystemClock.elapsedRealtime() - beginTime) / 1000);
		mRecorder.release();
		mRecorder = null;
		dismissAll();
		// Removing pending clock ticks keeps a queued message 0 from calling doStepThree again.
		timeHandler.removeMessages(0);
		saveBtn.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		quizPlay.setVisibility(View.VISIBLE);
		input.setVisibility(View.VISIBLE);
		playPause.setImageResource(R.drawable.st_pause);
	}
	
	/**
	 * Hides every control so each step then shows only its own set.
	 */
	private void dismissAll() {
		btn.setVisibility(View.GONE);
		recordTimeText.setVisibility(View.GONE);
		leftLine.setVisibility(View.GONE);
		rightLine.setVisibility(View.GONE);
		voice_layout.setVisibility(View.GONE);
		quiz_time1.setVisibility(View.GONE);
		quiz_time2.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
		saveBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		quizPlay.setVisibility(View.GONE);
		input.setVisibility(View.GONE);
		playPause.setVisibility(View.GONE);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(R.id.st_btn == v.getId()) {
				if(!start) {
					doStepTwo();
				} else {
					doStepThree();
				}
			} else if (R.id.st_save == v.getId()) {
				// An empty title only marks the field with an error, and nothing is saved.
				if(TextUtils.isEmpty(input.getText().toString())) {
					input.setError("");
				} else {
					@SuppressWarnings("deprecation")
					AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage("故事保存成功，可以在我来讲故事页面查看").setNegativeButton("确定", null).create();
					dialog.show();
					// Setting saved keeps doStepOne from deleting the file and makes getResult and
					// isAnswered report true.
					saved = true;
					// The background is written as a PNG next to the recording; if that fails,
					// saving still proceeds with the image path left as it was.
					if(loadedImage != null) {
						try {
							imagepath = recordFile.getParent() + "/" + "quizimg_" + timeBegin + ".png";
							new File(imagepath).createNewFile();
							OutputStream os = new FileOutputStream(imagepath);
							loadedImage.compress(Bitmap.CompressFormat.PNG, 100, os);
							os.flush();
							os.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					storyTime = System.currentTimeMillis();
					// The database row holds the audio path, the image path (null when no image
					// was written), the title, the save time and the length in seconds.
					IKidsDBHelper.getInstance(getContext()).saveStory(recordFile.getPath(), imagepath, input.getText().toString(), false, storyTime, duration);
					
				}
			}else if (R.id.st_cancel == v.getId()) {
				doStepOne();
			}else if (R.id.playpause == v.getId()) {
				// The icon shows st_play while playing and st_pause while paused.
				if(mediaPlayer != null) {
					if(mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playPause.setImageResource(R.drawable.st_pause);
					} else {
						mediaPlayer.start();
						playPause.setImageResource(R.drawable.st_play);
					}
				}
			}else if(R.id.quiz_play == v.getId()) {
				// The first tap creates and prepares a player, and a second tap while it exists
				// stops and frees it.
				if(mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					try {
						mediaPlayer.setDataSource(recordFile.getPath());
					} catch (Exception e) {
						Toast.makeText(getContext(), "播放出错啦", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
						return;
					}
					// Preparation completes later on the prepared callback, which reveals the
					// playback controls, starts the progress loop and begins playing.
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
						@Override
						public void onPrepared(MediaPlayer mp) {
							// The player may have been released by a second tap before preparation
							// finished.
							if(mediaPlayer == null) return;
							timeHandler.removeMessages(1);
							timeHandler.sendEmptyMessageDelayed(1, 1000);
							seekBar.setProgress(0);
							quiz_time1.setVisibility(View.VISIBLE);
							quiz_time2.setVisibility(View.VISIBLE);
							seekBar.setVisibility(View.VISIBLE);
							playPause.setVisibility(View.VISIBLE);
							playPause.setImageResource(R.drawable.st_play);
							mediaPlayer.start();
						}
					});
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// At the end of playback the controls are reset and the player is
							// freed, so the next tap on quiz_play starts over.
							resetPlay();
							mediaPlayer.release();
							mediaPlayer = null;
						}
					});
				} else {
					resetPlay();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	};
	/**
	 * Hides the playback controls and zeroes the seek bar and elapsed label.
	 */
	private void resetPlay() {
		playPause.setVisibility(View.GONE);
		quiz_time1.setText("00:00");
		quiz_time1.setVisibility(View.GONE);
		quiz_time2.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
	}
	
	/**
	 * Only pauses playback; the play/pause icon is left unchanged.
	 */
	public void onActivityPause() {
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	
	/**
	 * onStart is called once recording has actually begun, and onStop at the start of doStepThree.
	 */
	public static interface IStoryCallback {
		public void onStart();
		public void onStop();
	}

	@Override
	public boolean getResult() {
		return saved;
	}

	/**
	 * The type comes from the quiz data and is null when no quiz was given.
	 */
	@Override
	public String getType() {
		return pData == null ? null : pData.type;
	}

	@Override
	public int getPosition() {
		// Always reports position 0.
		return 0;
	}

	@Override
	public boolean isAnswered() {
		return saved;
	}

	/**
	 * Reports the quiz id as a string with fixed type "11"; the result is "2" once saved and "0"
	 * otherwise.
	 */
	@Override
	public BIQuiz markBI() {
		BIQuiz data = new BIQuiz();
		data.quiz_id = pData.id + "";
		data.quiz_type = "11";
		data.result = isAnswered() ? "2" : "0";
		return data;
	}
}
