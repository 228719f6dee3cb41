/*
 * Keeps one process-wide SoundPool for quiz sound effects, created lazily through getInstance. The
 * pool exists only between init and release, and both play methods do nothing outside that window.
 * Calling init again after release builds and loads a fresh pool.
 */
package com.pelritor.aphone.ui.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ralnozo.aphone.R;

public class QuizSoundUtil {
	private static QuizSoundUtil instance;
	private SoundPool soundpool;
	
	public static synchronized QuizSoundUtil getInstance() {
		if (instance == null) {
			instance = new QuizSoundUtil();
		}
		return instance;
	}
	
	public void init(Context context) {
		if (soundpool == null) {
			// The pool allows one stream, so only one of these effects plays at a time.
			soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
			// sound ids follow load order: 1 = click, 2 = right
			soundpool.load(context, R.raw.click1, 0);
			soundpool.load(context, R.raw.right2, 0);
		}
	}
	
	public void release() {
		if (soundpool != null) {
			soundpool.release();
			soundpool = null;
		} 
		
	}
	
	public void playRightSound() {
		if (soundpool != null) {
			// Full left and right volume, priority 1, no looping, normal rate.
			soundpool.play(2, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	public void playClickSound() {
		if (soundpool != null) {
			soundpool.play(1, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
