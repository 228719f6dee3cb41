/*
 * Plays a story's audio, either a bundled demo clip or the story's audioName source, with
 * play/pause, a seek bar and elapsed/total time labels. The hidden quiz_play view acts as a
 * start/stop toggle that creates or releases mediaPlayer. onStart clicks it when no player exists,
 * and onPrepared starts playback and the once-a-second progress refresh on timeHandler. Completion
 * and onStop release the player, while onPause only pauses it.
 */
package com.pelritor.aphone.ui.quiz.storytelling;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritor.aphone.common.api.cms.bean.Story;
import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.ralnozo.aphone.R;

/**
 * 播放录音
 */
public class StoryTellingPlayActivity extends UmengBaseActivity {

	private boolean demo = false;
	private MediaPlayer mediaPlayer;
	private ImageView playPause;
	private SeekBar seekBar;
	private TextView quiz_time1;
	private TextView quiz_time2;
	/**
	 * True from onPrepared until the player is released or reset, and it decides whether playPause
	 * toggles playback or forwards to quiz_play.
	 */
	private boolean prepared;
	
	private SeekBar.OnSeekBarChangeListener seekChange= new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (mediaPlayer!=null && mediaPlayer.getDuration()>0) {
				if (fromUser) {
					if (mediaPlayer!=null && mediaPlayer.getDuration()>0) {
						// The bar runs 0..1000, so progress 250 on a 200000 ms clip seeks to 50000
						// ms.
						int position = progress*mediaPlayer.getDuration()/1000;
						mediaPlayer.seekTo(position);
					}
				}
				// Labels refresh on user drags and on the handler's setProgress calls, which
				// arrive with fromUser false.
				int pos = mediaPlayer.getCurrentPosition();
				int total = mediaPlayer.getDuration();
				
				// Minutes and seconds from milliseconds: 75000 ms shows "01:15".
				quiz_time1.setText(String.format("%02d:%02d", pos/(1000*60), pos/1000%60));
				quiz_time2.setText(String.format("%02d:%02d", total/(1000*60), total/1000%60));
			}
		}
	};
	
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				// The loop reschedules only while position and duration are positive; once it
				// lapses, only onPrepared restarts it.
				if (mediaPlayer!=null && mediaPlayer.getCurrentPosition()>0 && mediaPlayer.getDuration()>0) {
					// Scales position to the 0..1000 bar: 50000 of 200000 ms gives 250.
					seekBar.setProgress(mediaPlayer.getCurrentPosition()*1000/mediaPlayer.getDuration());
					
					// Keeps at most one pending tick in the queue.
					if (!timeHandler.hasMessages(1)) {
						timeHandler.sendEmptyMessageDelayed(1, 1000);
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		demo = getIntent().getBooleanExtra("demo", false);
		setContentView(R.layout.story_telling_play);
		
		findViewById(R.id.quiz_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoryTellingPlayActivity.this.finish();
			}
		});
		ImageView full = (ImageView)findViewById(R.id.full_bg);
		final Story story = (Story) getIntent().getSerializableExtra("story");
		if(demo){
			full.setImageResource(R.drawable.demo_photo);
		}else{
			ImageLoaderUtils.loadImage(full, story.isLocalFile?"file://" + story.coveImg:story.coveImg);
		}
		seekBar = (SeekBar)findViewById(R.id.seek_bar);
		seekBar.setMax(1000);
		
		quiz_time1 = (TextView)findViewById(R.id.quiz_time1);
		quiz_time2 = (TextView)findViewById(R.id.quiz_time2);
		
		playPause = (ImageView)findViewById(R.id.playpause);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer!=null && prepared) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						// The icon shows the current state, st_pause while paused and st_play
						// while playing.
						playPause.setImageResource(R.drawable.st_pause);
					} else {
						mediaPlayer.start();
						playPause.setImageResource(R.drawable.st_play);
					}
					
				} else {
					// Without a prepared player this hands off to the toggle, which creates one,
					// or releases a player that is still preparing.
					findViewById(R.id.quiz_play).performClick();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(seekChange);
		
		View playIco = findViewById(R.id.quiz_play);
		
		// Never shown, so this toggle runs only through performClick.
		playIco.setVisibility(View.GONE);
		
		playIco.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						if(demo){
							// Replaces the player built above, which is released first; create returns
							// it already prepared, and its prepared event still reaches the listener
							// set below.
							mediaPlayer.release();
							mediaPlayer = MediaPlayer.create(StoryTellingPlayActivity.this.getApplicationContext(), R.raw.demo_vioce);
						}else{
							mediaPlayer.setDataSource(story.audioName);
							mediaPlayer.prepareAsync();
						}
						
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "播放出错啦", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						return;
					}
					
					// MediaPlayer.create returns null when it cannot build a player.
					if (mediaPlayer == null) {
						Toast.makeText(getApplicationContext(), "播放出错啦", Toast.LENGTH_LONG).show();
					} else {
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Skips work if the player was released while it was preparing.
								if (mediaPlayer != null) {
									prepared = true;
									// Clearing first leaves a single tick pending.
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
							}
						});
						
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer player) {
								// After completion the next play tap builds a new player.
								mediaPlayer.release();
								mediaPlayer=null;
								resetPlay();
							}
						});
					}
				} else {
					// A click while a player exists stops playback and releases it.
					mediaPlayer.release();
					mediaPlayer=null;
					resetPlay();
				}
			}
		});
		resetPlay();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mediaPlayer == null) {
        	// onStop releases the player, so playback restarts from the beginning each time the
        	// activity becomes visible again.
        	findViewById(R.id.quiz_play).performClick();
        }
	}
	
	/**
	 * quiz_time2 keeps its last total, and prepared is cleared so playPause goes through quiz_play
	 * again.
	 */
	private void resetPlay() {
		quiz_time1.setText("00:00");
		seekBar.setProgress(0);
		playPause.setImageResource(R.drawable.st_pause);
		prepared = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The player is kept, and prepared stays true, so the play button resumes from the same
		// point.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}
}
