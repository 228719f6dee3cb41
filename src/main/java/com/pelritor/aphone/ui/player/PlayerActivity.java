/*
 * Plays an episode full-screen with a MediaPlayer drawn on a SurfaceView, or casts it to a UPnP
 * renderer chosen from a popup. onCreate builds the helpers and calls initViews. initViews checks
 * today's viewing allowance and the network type, then fetches the episode's streams, or takes a
 * ready video_url. playVideo picks a stream and resolves its URL, going through ExpressUtil on a
 * worker thread unless drm is "none". Local playback starts in startPlay, which needs both a URL
 * and a created surface, so launchPlay, surfaceCreated and onResume all try it through
 * checkNeedToRedirectAndPlay. The playDLNA flag sends every control to DLNALogic instead of the
 * player, and onDestroy reports the watch position.
 */
package com.pelritor.aphone.ui.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.utils.ParseUtil;
import com.google.gson.Gson;
import com.jaldeVia.ikids.Device;
import com.jaldeVia.ikids.OnStatusChange;
import com.jaldeVia.ikids.UPnP;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.bi.BIPlay;
import com.pelritor.aphone.common.api.bi.BISupport;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.EpisodeDetail;
import com.pelritor.aphone.common.api.cms.bean.Stream;
import com.pelritor.aphone.common.api.cms.bean.Subtitle;
import com.pelritor.aphone.common.utils.FontUtil;
import com.pelritor.aphone.common.utils.PelriTorConfig;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.player.express.ExpressUtil;
import com.pelritor.aphone.ui.quiz.QuizActivity;
import com.ralnozo.aphone.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own SurfaceHolder.Callback, so surface creation and destruction decide when the
 * local player may start or must be reset.
 */
public class PlayerActivity extends UmengBaseActivity implements SurfaceHolder.Callback {
	/**
	 * True while casting. It sends controls to dlna, stops checkNeedToRedirectAndPlay from
	 * starting local playback, and turns setPosition and setProgress into no-ops.
	 */
	private boolean playDLNA;
	/**
	 * Flipped by updatePausePlay; doPauseResume compares it with isPlaying() to decide whether to
	 * pause or start.
	 */
	private int mLastStatus;// 0stop, 1play

	private String episodeId;// 整个播放过程中只有一个值
	private String name;
	private AudioManager mAudioManager;
	/**
	 * Last local position in milliseconds, captured by setPosition and DLNALogic.close. onDestroy
	 * sends it in seconds as playTime, or 0 when playback completed.
	 */
	private int time;

	private EpisodeDetail detail;

	/**
	 * Stream type code: first letter language (c Chinese, e English), second letter quality (h
	 * high, s low), as joinStreamType builds it.
	 */
	private String currentType;
	private View quizButton;
	/**
	 * Set true only in onPrepared and cleared by playVideo. Until then touch gestures, swipe
	 * seeking and subtitle text are blocked, and no watch history is reported.
	 */
	private boolean played;

	/**
	 * Reads the launch extras, wires the cast and settings buttons, then either stops at the daily
	 * limit or moves on to fetching streams.
	 */
	private void initViews() {
		final Intent intent = getIntent();
		episodeId = intent.getStringExtra("episode_id");
		name = intent.getStringExtra("video_name");
		mMediaControllerHelper.setVideoTitle(name);
		// Must run after episodeId is assigned, because createPlayBIP reads that field.
		playBIP = createPlayBIP();

		seekText = (TextView) findViewById(R.id.seek_text);
		findViewById(R.id.play_dlna).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// While casting, the same button ends the cast; close() has saved the renderer
				// position, so local playback resumes from there.
				if (playDLNA) {
					dlna.close();
					checkNeedToRedirectAndPlay();
				}else{
					List<Device> devices = dlna.getDevices();
					// Otherwise lists the devices the UPnP library has found. Each row's tag holds
					// its Device, so one shared listener can tell which row was tapped.
					if (devices!=null&&devices.size()>0) {
						final PopupWindow window = new PopupWindow(v.getContext());
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						float density = v.getContext().getResources().getDisplayMetrics().density;
						window.setFocusable(true);
						View content = getLayoutInflater().inflate(R.layout.dlna_dialog, null);
						LinearLayout layout = (LinearLayout) content.findViewById(R.id.list);
						for (int i = 0; i <devices.size(); i++) {
							TextView child = new TextView(PlayerActivity.this);
							child.setPadding(6, 6, 6, 6);
							child.setTextColor(Color.WHITE);
							child.setText(devices.get(i).getName());
							child.setTag(devices.get(i));
							child.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The popup closes first; a tap that arrives after casting has
									// already started does nothing.
									window.dismiss();
									if (playDLNA) {
										return;
									}
									//先销毁当前的视频资源
									if (mPlayer!=null&&(mPlayer.isPlaying()||mIsPrepared)) {
										setPosition(mPlayer
												.getCurrentPosition());
										if (mLastStatus==1) {
											updatePausePlay();
											mLastStatus = 0;
										}
										mPlayer.stop();
									}
									Device device = (Device) v.getTag();
									//开启DLNA
									dlna.playDlna(device);
								}
							});
							layout.addView(child);
						}
						// Size is given in dp: 160x140 dp, which is 320x280 px at density 2. The
						// popup is placed at the right edge, 20 dp below the top of the button.
						window.setWidth((int) (160*density));
						window.setHeight((int) (140*density));
						window.setContentView(content);
						int []location = new int[2]; 
						v.getLocationInWindow(location);
						window.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 0, location[1]+(int)(20*density));
					}else{
						SysToast.show(getApplicationContext(), "没有找到设备");
					}
				}
			}
		});
		
		final String startTime = intent.getStringExtra("start_time");
		// Stored as the resume position; onPrepared passes it to seekTo, so it is taken as
		// milliseconds.
		if (startTime != null) {
			mMediaControllerHelper.setPosition(ParseUtil.parseInt(startTime));
		}
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Gives the seek bar 1000 steps of resolution across the whole video.
		mUIHelper.getProgressBar().setMax(1000);
		updateVolume();

		mUIHelper.getTitle().setText(mMediaControllerHelper.getVideoTitle());
		mMediaControllerHelper.setVideoType("vod");

		// With no viewing time left today, only a notice is shown and the activity finishes when
		// it is dismissed; no stream is fetched.
		if (!PelriTorConfig.hasPlayTime(this)) {
			new AlertDialog.Builder(this).setMessage("小朋友，今天观看的时间已经到了，注意休息哦。").setPositiveButton("好的", null).show().setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(final DialogInterface dialog) {
					finish();
				}
			});
		} else {
			// On a mobile network the fetch waits for the user to confirm; choosing cancel
			// finishes the activity instead.
			final boolean isMobileNetwork = NetworkUtils.isMobileNetwork(this);
			if (isMobileNetwork) {
				new AlertDialog.Builder(this).setMessage("正在使用3G网络播放，使用该网络会造成大量的流量开销").setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						getEpisodeDetail();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						finish();
					}
				}).show();
			} else {
				getEpisodeDetail();
			}
			// The settings dialog opens only after detail has loaded. It pauses local playback and
			// tells the dialog whether to resume it on dismiss.
			findViewById(R.id.play_setting).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detail != null) {
						boolean playOnDismiss=false;
						if (mPlayer!=null&&mPlayer.isPlaying()) {
							playOnDismiss=true;
							mPlayer.pause();
						}
						showSettingDialog(playOnDismiss);
					}
				}
			});
		}
	}

	/**
	 * Resolves what to play, either straight from the intent or from the episode's stream list.
	 */
	private void getEpisodeDetail() {
		// A show video comes with its own URL instead of an episode.
		if (getIntent().getStringExtra("video_url") != null) {
			mMediaControllerHelper.setVideoURL(getIntent().getStringExtra("video_url"));
			launchPlay();
			return;
		}
		// The callback's object is round-tripped through Gson JSON to turn it into a typed
		// EpisodeDetail.
		IkidsTVCMSApi.episodeDetail(this, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(final Object data) {
				final Gson gson = new Gson();
				detail = gson.fromJson(gson.toJson(data), EpisodeDetail.class);
				if (detail.streams_ext == null || detail.streams_ext.length==0) {
					showPlayErrDialog();
				} else {
					currentType = PelriTorConfig.getPlayStream(PlayerActivity.this);
					// Tries the saved preference first, then eh, es, ch, cs, and takes the first
					// one present. For example, a saved "ch" with only es and cs available gives
					// es.
					String[] array = new String[] { currentType, "eh", "es", "ch", "cs" };
					Stream stream = null;
					for (final String type : array) {
						stream = detail.getStream(type);
						if (stream != null) {
							currentType = type;
							break;
						}
					}
					if (stream == null) {
						showPlayErrDialog();
					} else {
						playVideo(currentType);
					}
				}
			}
		}, episodeId);
	}

	/**
	 * Reused only while it is still showing. Otherwise a new dialog is built, so its radio buttons
	 * reflect the current type and subtitle.
	 */
	private SettingDialog settingDialog;

	private void showSettingDialog(boolean playOnDismiss) {
		if (settingDialog == null || !settingDialog.isShowing()) {
			settingDialog = new SettingDialog(this);
			settingDialog.setOwnerActivity(this);
			settingDialog.setPlayOnDismiss(playOnDismiss);
			settingDialog.show();
		}
	}

	/**
	 * Polls the player position every 100 ms and asks srtParser for the matching line. It posts to
	 * setTextHandler only when the text changes or becomes null, so the UI thread is not flooded.
	 */
	private class SrtThread extends Thread {
		private boolean stop;
		private String lastStr;

		@Override
		public void run() {
			super.run();
			LogUtils.e("~~~str thread in");
			while (!stop) {
				try {
					Thread.sleep(100);
					final String str = srtParser.getTextString(mPlayer.getCurrentPosition());
					if (str != null && !str.equals(lastStr)) {
						setTextHandler.sendMessage(setTextHandler.obtainMessage(0, str));
					} else if (str == null && lastStr != null) {
						setTextHandler.sendMessage(setTextHandler.obtainMessage(0, str));
					}
					lastStr = str;
				} catch (final InterruptedException e) {
					continue;
				} catch (final Exception e) {
					break;
				}
			}
			// A final null message clears the subtitle line when the thread stops.
			setTextHandler.sendMessage(setTextHandler.obtainMessage(0, null));
			LogUtils.e("~~~str thread out");
		}
	}

	/**
	 * Settings dialog with quality, subtitle and sound radio groups. The initial check() calls
	 * come before the listeners are attached, so showing the current state does not restart
	 * playback.
	 */
	private class SettingDialog extends Dialog {

		private RadioGroup ftGroup;
		private RadioGroup langGroup;
		private RadioGroup soundGroup;
		private boolean playOnDismiss;

		public SettingDialog(Context context) {
			super(context, R.style.setting_dialog);
			setContentView(R.layout.play_setting_dialog);
			setCanceledOnTouchOutside(true);
			findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					dismiss();
				}
			});
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Resumes only if local playback was running when the dialog opened.
					if (playOnDismiss&&mPlayer!=null) {
						mPlayer.start();
					}
				}
			});
			ftGroup = (RadioGroup) findViewById(R.id.rg_ft);
			langGroup = (RadioGroup) findViewById(R.id.rg_lang);
			soundGroup = (RadioGroup) findViewById(R.id.rg_sound);
			// ch and eh count as high quality and everything else as low; ch and cs count as
			// Chinese sound and everything else as English.
			if (!"ch".equals(currentType) && !"eh".equals(currentType)) {
				ftGroup.check(R.id.ft_low);
			} else {
				ftGroup.check(R.id.ft_high);
			}
			if (!"ch".equals(currentType) && !"cs".equals(currentType)) {
				soundGroup.check(R.id.sound_en);
			} else {
				soundGroup.check(R.id.sound_cn);
			}
			// Subtitle codes are "chs" and "eng"; null means no subtitles.
			if (currentSubtitle == null) {
				langGroup.check(R.id.lang_none);
			} else if ("chs".equals(currentSubtitle)) {
				langGroup.check(R.id.lang_cn);
			} else if ("eng".equals(currentSubtitle)) {
				langGroup.check(R.id.lang_en);
			}

			langGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					// Stops the running poller and loads the chosen subtitle file, or null for
					// none or missing. It then starts a fresh poller, so at most one thread reads
					// this subtitle source.
					dismiss();
					if (srtThread != null) {
						srtThread.stop = true;
						srtThread = null;
					}
					Subtitle subtitle = null;
					if (checkedId == R.id.lang_none) {
						LogUtils.e("无字幕");
						currentSubtitle = null;
					} else if (checkedId == R.id.lang_cn) {
						LogUtils.e("中文字幕");
						subtitle = detail.getSubtitle("chs");
						if (subtitle == null) {
							SysToast.show(getApplicationContext(), "没有中文字幕");
						} else {
							currentSubtitle = "chs";
						}
					} else if (checkedId == R.id.lang_en) {
						LogUtils.e("英文字幕");
						subtitle = detail.getSubtitle("eng");
						if (subtitle == null) {
							SysToast.show(getApplicationContext(), "没有英文字幕");
						} else {
							currentSubtitle = "eng";
						}
					}
					srtParser.loadSrt(PlayerActivity.this, subtitle != null ? subtitle.url : null);
					if (srtThread == null) {
						srtThread = new SrtThread();
						srtThread.start();
					}
				}
			});

			ftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					dismiss();
					// Combines the newly checked quality with the current sound choice into one
					// type code and switches to that stream.
					final int sid = soundGroup.getCheckedRadioButtonId();
					playVideo(joinStreamType(checkedId, sid));
				}
			});

			soundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId) {
					dismiss();
					final int ftId = ftGroup.getCheckedRadioButtonId();
					playVideo(joinStreamType(ftId, checkedId));
				}
			});
		}

		public void setPlayOnDismiss(boolean playOnDismiss) {
			this.playOnDismiss=playOnDismiss;
		}

	}

	/**
	 * Maps the two radio choices to a type code; for example ft_high with sound_en gives "eh", and
	 * ft_low with sound_cn gives "cs".
	 */
	private String joinStreamType(final int ftId, final int sid) {
		String type;
		if (ftId == R.id.ft_high) {
			if (sid == R.id.sound_cn) {
				type = "ch";
			} else {
				type = "eh";
			}
		} else {
			if (sid == R.id.sound_cn) {
				type = "cs";
			} else {
				type = "es";
			}
		}
		return type;
	}

	private BIPlay playBIP;

	/**
	 * Creates an analytics session for this episode. Every session made by one activity shares the
	 * same vvid, while a stream switch ends the old session and starts a new one.
	 */
	protected BIPlay createPlayBIP() {
		return new BIPlay(vvid, getIntent().getStringExtra("source"), getIntent().getBooleanExtra("is_pay", false), episodeId, getIntent().getStringExtra("series_id"),
				getIntent().getStringExtra("season_id"));
	}

	/**
	 * Null, "chs" or "eng", read by SettingDialog to pre-check the subtitle group.
	 */
	private String currentSubtitle;

	/**
	 * Switches to a stream type. A type missing from detail only shows a toast and leaves current
	 * playback alone.
	 */
	private void playVideo(final String type) {
		if (type != null) {
			final Stream stream = detail.getStream(type);
			if (stream == null) {
				if ("ch".equals(type)) {
					SysToast.show(getApplicationContext(), "没有中文高清资源");
				} else if ("cs".equals(type)) {
					SysToast.show(getApplicationContext(), "没有中文流畅资源");
				} else if ("eh".equals(type)) {
					SysToast.show(getApplicationContext(), "没有英文高清资源");
				} else if ("es".equals(type)) {
					SysToast.show(getApplicationContext(), "没有英文流畅资源");
				}
			} else {
				// When switching mid-play, the old analytics session ends and the current position
				// is stored for onPrepared. The player is then reset so startPlay can load the new
				// source.
				if (mPlayer != null) {
					BISupport.endVideo(getApplicationContext(), playBIP);
					playBIP = createPlayBIP();
					setPosition(mPlayer.getCurrentPosition());
					mPlayer.reset();
				}
				currentType = type;
				// Saved so that later episodes try this type first in getEpisodeDetail.
				PelriTorConfig.savePlayStream(getApplicationContext(), currentType);
				played = false;
				// 语言: 1 中文, 2 英文; 码率: 2 高清, 1 流畅
				playBIP.onPlayBegin(stream.video, "ch".equals(currentType) || "cs".equals(currentType) ? 1 : 2, "ch".equals(currentType)
						|| "eh".equals(currentType) ? 2 : 1);
				// For protected streams, ExpressUtil.makeUrl runs on a worker thread. An error
				// message in the result is shown in a dialog, an empty URL shows the default
				// error, and otherwise launchPlay is posted back to the UI thread.
				if (!"none".equals(stream.drm)) {
					new Thread() {

						@Override
						public void run() {
							final ExpressUtil.Result r = ExpressUtil.makeUrl(getApplicationContext(), stream.video, stream.token);
							final String url = r != null ? r.url : null;
							if (r != null && r.err != null) {
								final String tip = r.err;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (!isFinishing()) {
											// show err
											showPlayErrDialog(tip);
										}
									}
								});
							} else {
								// The URL is stored before the post, so launchPlay's
								// checkNeedToRedirectAndPlay can read it on the UI thread.
								mMediaControllerHelper.setVideoURL(url);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (!isFinishing()) {
											if (TextUtils.isEmpty(url)) {
												showPlayErrDialog();
											} else {
												launchPlay();
											}
										}
									}
								});
							}
						}
					}.start();
				} else {
					mMediaControllerHelper.setVideoURL(stream.video);
					launchPlay();
				}
			}
		}
	}
	
	/**
	 * Creates the player lazily. Playback itself still waits for the surface inside startPlay.
	 */
	private void launchPlay(){
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		checkNeedToRedirectAndPlay();
	}
	
	protected void showPlayErrDialog() {
		showPlayErrDialog("即将上线");
	}

	/**
	 * Posted to the UI thread so worker threads can call it; dismissing the dialog finishes the
	 * activity.
	 */
	protected void showPlayErrDialog(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(PlayerActivity.this).setTitle("提示").setMessage(msg).setNegativeButton("退出", null).show().setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		});
	}
	
	/**
	 * onDown returns true so the detector receives the rest of the gesture; a single tap toggles
	 * the controller.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(final MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			if (mUIHelper.getHeader().getVisibility() == View.VISIBLE) {
				hideController();
			} else {
				showController();
			}
			return true;
		}

		@Override
		public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
			final float dgX = Math.abs(distanceX);
			final float dgY = Math.abs(distanceY);
			final float maxWidth = surfaceView.getWidth();
			final float rateX1 = e1.getX() / maxWidth;
			final float rateX2 = e2.getX() / maxWidth;
			// Horizontal drags seek unless this gesture has already turned into a volume change.
			// The step is -distanceX/4 seconds. A drag that starts in the middle 30-70% of the
			// width and stays within 20-80% is capped at ±5. For example, a 40 px move right gives
			// 10, which is capped to 5, adding 5000 ms.
			if (dgX > dgY&&!mVolumeChange) {
				mMediaControllerHelper.setDragging(true);
				double rate = -distanceX / 4;
				if (rateX1 > 0.3 && rateX1 < 0.7 && rateX2 > 0.2 && rateX2 < 0.8) {
					final double absRate = Math.abs(rate);
					if (absRate > 5) {
						rate = absRate / rate * 5;
					}
				}
				if (played) {
					onPositionChange(rate);
				}
			} else if (dgY > dgX && !mPositionChange){
				mVolumeChange = true;
				float rate = distanceY / 2;
				if (Math.abs(rate) > 5) {
					rate = rate > 0 ? 5 : -5;
				}
				if (rateX1 > 0.6 && rateX1 < 1 && rateX2 > 0.6 && rateX2 < 1) {
					// Passes the total drag since touch-down, not this step, because
					// onVolumeChange adds it to the percent captured at ACTION_DOWN.
					onVolumeChange(e1.getY() - e2.getY());
				}
			}
			return true;
		}
	});

	private SurfaceHolder mSurfaceHolder;
	private boolean mSurfaceCreated;
	/**
	 * Set true in onVideoSizeChanged on a non-zero size and false in surfaceDestroyed.
	 * Pause/resume and onPause act on the local player only while it is true.
	 */
	private boolean mIsPrepared;

	/**
	 * One random id per activity instance, shared by every BIPlay session it creates.
	 */
	private String vvid = UUID.randomUUID().toString();

	/**
	 * A helper class to help avoid "The Handler Class Should be Static or Leaks
	 * might occur" Lint issue.
	 */
	private static class AvoidLeakHandler extends Handler {

		private final WeakReference<PlayerActivity> mActivity;
		/**
		 * Copy of the activity's cast state; while it is set, the auto-hide message is ignored so
		 * the controls stay visible during casting.
		 */
		private boolean playDlna;

		public AvoidLeakHandler(final PlayerActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		public void setPlayDlna(boolean play){
			this.playDlna=play;
		}
		
		@Override
		public void handleMessage(final Message msg) {
			final PlayerActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// Reschedules itself to land on the next whole second of playback: at 12,345 ms
				// the delay is 1000 - 345 = 655 ms. It stops when dragging, when the controller is
				// hidden or when playback is paused.
				case MSG_WHAT_UPDATE_VIDEO_PROGRESS:
					if (activity.mIsPrepared) { // if not prepared, then do not update the progress
						int pos = activity.setProgress();

						if (!activity.isDragging() && activity.isShowingController() && activity.isPlaying()) {
							sendMessageDelayed(obtainMessage(MSG_WHAT_UPDATE_VIDEO_PROGRESS), UI_UPDATE_INTERVAL - pos % UI_UPDATE_INTERVAL);
						}
					}
					break;
				case MSG_WHAT_HIDE_CONTROLLER:
					if (!playDlna) {
						activity.hideController();
					}
					break;
				}

			}
		}
	}

	public static final int MSG_WHAT_UPDATE_VIDEO_PROGRESS = 1;
	public static final int MSG_WHAT_HIDE_CONTROLLER = 2;
	private static final int DEFAULT_SEEK_TIME_UNIT = 1000; // 1 second
	private static final int UI_UPDATE_INTERVAL = 1000;

	private AvoidLeakHandler mHandler = new AvoidLeakHandler(this);

	private AnimationHelper mAnimationHelper;
	private UIHelper mUIHelper;
	private MediaControllerHelper mMediaControllerHelper;

	private SurfaceView surfaceView;

	private MediaPlayer mPlayer;

	private boolean mPositionChange;

	private boolean mVolumeChange;

	/**
	 * Volume percent at touch-down, the base that vertical swipes add to.
	 */
	private int mCurrentVolumePercent;

	/**
	 * Swipe seek target in milliseconds. It is captured at touch-down, moved by onPositionChange,
	 * and applied once on release.
	 */
	private int mSeekTo;

	private TextView seekText;
	private TextView srtText;
	/**
	 * Created with the activity; init() in onCreate registers its UPnP delegate and starts
	 * discovery.
	 */
	private DLNALogic dlna = new DLNALogic();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The content view must be set before findViewById. The helpers must exist before
		// initViews, which sets titles and reads the progress bar.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dlna.init();
		setContentView(R.layout.activity_player);
		quizButton = findViewById(R.id.quiz_icon);
		// The quiz entry is shown only when the launcher passes has_quiz.
		quizButton.setVisibility(getIntent().getBooleanExtra("has_quiz", false) ? View.VISIBLE : View.INVISIBLE);
		quizButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				final Intent it = new Intent(PlayerActivity.this, QuizActivity.class);
				it.putExtra("episode_name", name);
				it.putExtra("series_id", getIntent().getStringExtra("series_id"));
				it.putExtra("season_id", getIntent().getStringExtra("season_id"));
				it.putExtra("episode_id", episodeId);
				startActivity(it);

			}
		});
		srtText = (TextView) findViewById(R.id.srt_text);
		FontUtil.loadFont(srtText, 1);
		mUIHelper = new UIHelper(this);
		mAnimationHelper = new AnimationHelper();
		mMediaControllerHelper = new MediaControllerHelper();
		surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);

		initViews();
		setupListeners();
		resetTimerForHidingController();

		// The parser is only used once a subtitle is chosen in the settings dialog, so creating it
		// last is fine.
		srtParser = new SrtParser();
	}

	private SrtParser srtParser;

	/**
	 * Created on the main thread with the activity, so SrtThread's messages update srtText there.
	 * Text stays blank until the local player has prepared.
	 */
	private Handler setTextHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (played) {
				srtText.setText(msg.obj == null ? "" : msg.obj.toString());
			} else {
				srtText.setText("");
			}
		}
	};

	private SrtThread srtThread;
	

	/**
	 * Flips FLAG_FULLSCREEN on the window attributes, which starts out set by onCreate.
	 */
	private void toggleFullscreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	private void setupListeners() {
		mUIHelper.getSurfaceView().getHolder().addCallback(this);
		findViewById(R.id.touch_view).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				boolean handled = false;
				// Gestures work only once a local video has prepared; before that any touch just
				// shows the controller and is not consumed.
				if (mPlayer != null && played) {
					// Snapshots volume and position at touch-down so later swipe changes are
					// relative to where the gesture began.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mCurrentVolumePercent = getCurrentVolume();
						mSeekTo = getCurrentPosition();
					}
					if (mGestureDetector.onTouchEvent(event)) {
						return true;
					}

					// On release or cancel, a pending swipe seek is committed once, to the
					// renderer or to the local player with an analytics seek event. All gesture
					// state is then cleared.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						seekText.setVisibility(View.GONE);
						if (mPositionChange) {
							if (playDLNA) {
								dlna.doSeek(mSeekTo);
							}else{
								mPlayer.seekTo(mSeekTo);
								playBIP.onSeek();
							}
						}
						mPositionChange = false;
						mVolumeChange = false;
						mSeekTo = 0;
						mMediaControllerHelper.setDragging(false);
						handled = true;
						break;
					default:
						break;
					}
				} else {
					showController();
				}
				return handled;
			}

			// Returns a percent from 0 to 100. Locally, 7 of a maximum of 15 gives 46 after
			// integer division; while casting it is the value last set through DLNALogic.
			private int getCurrentVolume() {
				int curVolume;
				if (playDLNA) {
					curVolume = dlna.getCurrentVolume();
				} else {
					int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					curVolume =  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					curVolume = curVolume * 100 / maxVolume;
				}
				return curVolume;
			}
		});
		mUIHelper.getPlayBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				doPauseResume();
				resetTimerForHidingController();
			}
		});
		mUIHelper.getFullscreenBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				toggleFullscreen();
				resetTimerForHidingController();
			}
		});

		mUIHelper.getVolumeBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				toggleVolBar();
				resetTimerForHidingController();
			}
		});

		mUIHelper.getBackBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		// Live seek while dragging the bar. The periodic progress updates stop during the drag so
		// they do not fight the thumb, and restart when it ends.
		mUIHelper.getProgressBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				mMediaControllerHelper.setDragging(false);
				setProgress();
				updateVideoProgress();
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				mMediaControllerHelper.setDragging(true);
				stopUpdateVideoProgress();
			}

			@Override
			public void onProgressChanged(final SeekBar seekbar, final int progress, final boolean fromuser) {
				if (fromuser) {
					final long duration = getDuration();
					// The product is computed as long because duration is long; the result is then
					// cut to int for seekTo.
					final long newposition = progress * duration / Constants.VIDEO_PROGRESS_MAX_VALUE;
					if (playDLNA) {
						dlna.doSeek(newposition);
						resetTimerForHidingController();
					}else if (mPlayer != null) {
						mPlayer.seekTo((int) newposition);
						playBIP.onSeek();

						if (mUIHelper.getCurTime() != null) {
							mUIHelper.getCurTime().setText(getTimeBySeconds((int) (newposition / 1000)));
						}
						resetTimerForHidingController();
					}
				}
			}
		});

		mUIHelper.getVolBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			// Fires whenever the bar's value changes, including changes made in code by onKeyDown,
			// onVolumeChange and DLNALogic's up/down. That makes this the single place where
			// volume is applied. Locally, 50 percent with a stream maximum of 15 gives index 7.
			@Override
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				if (playDLNA) {
					dlna.setVolume(progress);
				} else {
					int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * mMaxVolume / 100, AudioManager.FLAG_SHOW_UI);
				}
				resetTimerForHidingController();
			}
		});
	}

	/**
	 * 设置显示界面
	 */
	public void setScreenLayout(final int _videoWidth, final int _videoHeight) {
		// Fits the video inside the screen at its own aspect ratio. For a 1920x1080 screen,
		// 1280x720 video gives 1920/1.778 = 1080 ≤ 1080, so 1920x1080. 640x480 video gives 1440 >
		// 1080, so 1080 × 1.333 = 1440 wide by 1080 high.
		final ViewGroup.LayoutParams lp = mUIHelper.getSurfaceView().getLayoutParams();
		final DisplayMetrics disp = getResources().getDisplayMetrics();
		final int windowWidth = disp.widthPixels;
		final int windowHeight = disp.heightPixels;
		final int video_width = _videoWidth;
		final int video_height = _videoHeight;
		int final_video_width;
		int final_video_height;
		Log.d("liqy", "video_width=" + video_width);
		Log.d("liqy", "video_height=" + video_height);
		final float rate = (float) video_width / (float) video_height; // 视频的像素比例
		Log.d("liqy", "video rate=" + rate);

		// 按视频比例适配屏幕
		if (windowWidth / rate <= windowHeight) {
			final_video_width = windowWidth;
			final_video_height = (int) (windowWidth / rate);
		} else {
			final_video_width = (int) (windowHeight * rate);
			final_video_height = windowHeight;

		}

		Log.d("liqy", "final_video_width=" + final_video_width);
		Log.d("liqy", "final_video_height=" + final_video_height);
		mMediaControllerHelper.setVideoWidth(final_video_width);
		mMediaControllerHelper.setVideoHeight(final_video_height);
		lp.height = final_video_height;
		lp.width = final_video_width;
		mUIHelper.getSurfaceView().setLayoutParams(lp);
		mUIHelper.getSurfaceView().getHolder().setFixedSize(windowWidth, windowHeight);
	}

	/**
	 * Animates in only when hidden and starts the progress loop; it always restarts the auto-hide
	 * timer.
	 */
	private void showController() {
		if (mUIHelper.getHeader().getVisibility() == View.GONE) {
			updateVideoProgress();
			mUIHelper.getHeader().setVisibility(View.VISIBLE);
			mUIHelper.getFooter().startAnimation(mAnimationHelper.getSlideInBottomAnimation());
			mUIHelper.getFooter().setVisibility(View.VISIBLE);
			mUIHelper.getHeader().startAnimation(mAnimationHelper.getSlideInTopAnimation());
		}
		resetTimerForHidingController();
	}

	public void updateVideoProgress() {
		mHandler.sendEmptyMessage(MSG_WHAT_UPDATE_VIDEO_PROGRESS);
	}

	public void stopUpdateVideoProgress() {
		mHandler.removeMessages(MSG_WHAT_UPDATE_VIDEO_PROGRESS);
	}

	/**
	 * The volume bar works in percent, so the stream's index is scaled; 9 of 15 shows as 60.
	 */
	public void updateVolume() {
		final int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mUIHelper.getVolBar().setMax(100);
		mUIHelper.getVolBar().setProgress(mCurVolume * 100 / mMaxVolume);
	}

	/**
	 * Cancels any pending hide before posting a new one, so each interaction restarts the full
	 * delay.
	 */
	private void resetTimerForHidingController() {
		mHandler.removeMessages(MSG_WHAT_HIDE_CONTROLLER);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_CONTROLLER, Constants.UI_DELAY_TIME);
	}

	/**
	 * Also hides the volume bar and both tutorial overlays, even if the header was already hidden.
	 */
	private void hideController() {
		if (mUIHelper.getHeader().getVisibility() == View.VISIBLE) {
			stopUpdateVideoProgress();
			mUIHelper.getHeader().startAnimation(mAnimationHelper.getSlideOutTopAnimation());
			mUIHelper.getHeader().setVisibility(View.GONE);
			mUIHelper.getFooter().startAnimation(mAnimationHelper.getSlideOutBottomAnimation());
			mUIHelper.getFooter().setVisibility(View.GONE);
		}

		if (mUIHelper.getVolBar().getVisibility() == View.VISIBLE) {
			hideVolBar();
		}
		findViewById(R.id.play_teach_a).setVisibility(View.GONE);
		findViewById(R.id.play_teach_b).setVisibility(View.GONE);
	}

	private void toggleVolBar() {
		if (mUIHelper.getVolBar().getVisibility() == View.GONE) {
			showVolBar();
		} else {
			hideVolBar();
		}
	}

	private void showVolBar() {
		mUIHelper.getVolBar().startAnimation(mAnimationHelper.getSlideInRightAnimation());
		mUIHelper.getVolBar().setVisibility(View.VISIBLE);
	}

	private void hideVolBar() {
		mUIHelper.getVolBar().startAnimation(mAnimationHelper.getSlideOutRightAnimation());
		mUIHelper.getVolBar().setVisibility(View.GONE);
	}

	/**
	 * Starts the spinner only if it has no animation, so repeated buffering events do not restart
	 * it.
	 */
	private void showLoadingView() {
		if (mUIHelper.getMiddler().getVisibility() == View.GONE) {
			mUIHelper.getMiddler().setVisibility(View.VISIBLE);
		}
		if (mUIHelper.getLoadingCircle().getAnimation() == null) {
			mUIHelper.getLoadingCircle().startAnimation(mAnimationHelper.getRotateAnimation());
		}
	}

	private void hideLoadingView() {

		mUIHelper.getLoadingCircle().clearAnimation();
		mUIHelper.getMiddler().setVisibility(View.GONE);
	}

	/**
	 * Flips mLastStatus and swaps the icon to match. While casting, the status is first set from
	 * dlna.mIsPausing, which doPauseResume has just toggled: pausing gives 1, then it flips to 0
	 * and the play icon appears.
	 */
	private void updatePausePlay() {

		if (mUIHelper.getPlayBtn() != null) {
			if (playDLNA) {
				if (dlna.mIsPausing) {
					mLastStatus=1;
				}else{
					mLastStatus=0;
				}
			}
			if (mLastStatus == 0) {// stop
				mLastStatus = 1;
				mUIHelper.getPlayBtn().setImageResource(R.drawable.play_pause);
			} else {
				mLastStatus = 0;
				mUIHelper.getPlayBtn().setImageResource(R.drawable.play_start);
			}
		}
	}

	/**
	 * Local pause or resume acts only after prepare, and only when mLastStatus agrees with the
	 * player's actual state. It then flips the status and restarts progress updates.
	 */
	private void doPauseResume() {
		if (playDLNA) {
			dlna.doPauseResume();
			updatePausePlay();
		}else if (mIsPrepared) {
			if (mPlayer.isPlaying() && mLastStatus == 1) {
				playBIP.onPlayPause();
				mPlayer.pause();
			}
			if (!mPlayer.isPlaying() && mLastStatus == 0) {
				playBIP.onPlayStart();
				mPlayer.start();
			}
			updatePausePlay();
			updateVideoProgress();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;

		// Volume keys move the bar by one eighth of its maximum, 12 for a max of 100, clamped to
		// the range. 62 becomes stream index 62 × 15 / 100 = 9. While casting they step the
		// renderer volume by 10 and return without restarting the hide timer.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int curVol = mUIHelper.getVolBar().getProgress();
			final int maxVol = mUIHelper.getVolBar().getMax();
			int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.d("liqy", "maxVol=" + maxVol);

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (playDLNA) {
					dlna.upVolume();
					return true;
				} else {
					curVol += maxVol / 8;
					if (curVol > maxVol) {
						curVol = maxVol;
					}
					mUIHelper.getVolBar().setProgress(curVol);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol * mMaxVolume / 100, AudioManager.FLAG_SHOW_UI);
				}
			} else {
				if (playDLNA) {
					dlna.downVolume();
					return true;
				} else {
					curVol -= maxVol / 8;
					if (curVol < 0) {
						curVol = 0;
					}
					mUIHelper.getVolBar().setProgress(curVol);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol * mMaxVolume / 100, AudioManager.FLAG_SHOW_UI);
				}
			}

			resetTimerForHidingController();
			handled=true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public boolean isDragging() {
		return mMediaControllerHelper.isDragging();
	}

	public boolean isPlaying() {
		return mPlayer == null ? false : mPlayer.isPlaying();
	}

	public boolean isShowingController() {
		return mUIHelper.getHeader().getVisibility() == View.VISIBLE;
	}

	/**
	 * Records a resume position for onPrepared and captures the current position into time for
	 * history. It is ignored with no player or while casting.
	 */
	public void setPosition(final int pos) {
		if (mPlayer != null&&!playDLNA) {
			time = mPlayer.getCurrentPosition();
			mMediaControllerHelper.setPosition(pos);
		}
	}

	public long getPosition() {
		return mMediaControllerHelper.getPosition();
	}

	/**
	 * Loads and prepares the URL only when the player and surface both exist. Calling it again
	 * resets and reloads from scratch.
	 */
	public void startPlay(final String url, final SurfaceHolder holder) {
		if (url != null) {
			try {
				if (mPlayer != null && mSurfaceCreated) {
					playBIP.onPrepared();
					showController();
					showLoadingView();
					Log.d("liqy", "play_url=" + url);
					mPlayer.reset();
					// Push-buffer type and the display must be set on the reset player before
					// prepareAsync.
					mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					mPlayer.setDisplay(holder);
					mPlayer.setScreenOnWhilePlaying(true);
					Log.i("liqy", "setDataSource url is:::" + url);
					mPlayer.setDataSource(this, Uri.parse(url));
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.prepareAsync();

					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(final MediaPlayer mp) {
							played = true;
							hideLoadingView();
							findViewById(R.id.play_teach_a).setVisibility(View.GONE);
							findViewById(R.id.play_teach_b).setVisibility(View.GONE);
							Log.d("liqy", "onPrepared");
							if (getPosition() > 0) {
								Log.d("liqy", "seek to " + getPosition());
								mPlayer.seekTo((int) getPosition());
							}
							setPosition(0);

							playBIP.onPlayStart();
							mPlayer.start();
							mLastStatus = 1;
							mUIHelper.getPlayBtn().setImageResource(R.drawable.play_pause);
						}
					});
					mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

						@Override
						public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
							Log.d("liqy", "percent=" + percent);
						}
					});

					mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

						@Override
						public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
							if (width != 0 && height != 0) {
								mIsPrepared = true;
								mLastStatus = 1;
								setScreenLayout(width, height);
								mHandler.sendEmptyMessage(MSG_WHAT_UPDATE_VIDEO_PROGRESS);
							}
						}
					});

					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(final MediaPlayer mp) {
							Log.d("liqy", "video plays completed!");
							finish();
							complete = true;
						}
					});

					mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
							Log.i("liqy", "OnInfoListener code is: " + what);
							if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
								playBIP.onBufferingStart();
								showLoadingView();
							} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
								playBIP.onBufferingEnd();
								hideLoadingView();
							}
							return true;
						}
					});

					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(final MediaPlayer mp, final int what, final int extra) {
							Log.d("liqy", "----OnErrorListener what= " + what + ",extra= " + extra);
							if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
								showQuitDialog("即将上线");
							}
							return true;
						}
					});

				} else if (mSurfaceCreated) {
					Log.d("liqy", "startPlay - redirect URL is not ready yet");
				} else {
					Log.d("liqy", "startPlay - SurfaceView is not ready yet");
				}

			} catch (final Exception e) {
				Log.e("liqy", "startPlay - Exception=" + e);
				e.printStackTrace();
				showPlayErrDialog();
			}
		} else {
			Log.e("liqy", "startPlay - play url is null!");
		}

	}

	/**
	 * Formats a byte rate with integer division; for example 5000 gives "4Kb/s" and 500 gives
	 * "500B/s".
	 */
	private void updateLoadingSpeed(final int _buffer, final int _speed) {
		String speed;

		if (_speed < 1024) {
			speed = _speed + "B/s";
		} else if (_speed > 1024 && _speed < 1024 * 1024) {
			speed = (_speed / 1024) + "Kb/s";
		} else if (_speed > 1024 * 1024) {
			speed = (_speed / (1024 * 1024)) + "Mb/s";
		} else {
			speed = (_speed / (1024 * 1024 * 1024)) + "Gb/s";
		}
		mUIHelper.getLoadingText().setVisibility(View.VISIBLE);
		mUIHelper.getLoadingText().setText(String.format(getResources().getString(R.string.string_loading_text), _buffer + "%", speed));
	}

	private void showQuitDialog(final String message) {
		if (!isFinishing()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);

			builder.setPositiveButton(getResources().getString(R.string.connect_timeout_quit_str), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					finish();
				}
			});

			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Returns the local position in milliseconds so the handler can align its next tick. It
	 * returns 0, changing nothing, with no player, while dragging or while casting. At 30,000 of
	 * 120,000 ms the bar goes to a quarter of VIDEO_PROGRESS_MAX_VALUE.
	 */
	public int setProgress() {
		if (mPlayer == null || isDragging()||playDLNA) {
			return 0;
		}

		final int position = mPlayer.getCurrentPosition();
		final int duration = mPlayer.getDuration();

		if (mUIHelper.getProgressBar() != null && duration > 0) {
			final long pos = Constants.VIDEO_PROGRESS_MAX_VALUE * position / duration;
			mUIHelper.getProgressBar().setProgress((int) pos);
		}

		if (mUIHelper.getCurTime() != null) {
			mUIHelper.getCurTime().setText(getTimeBySeconds(position / 1000));
		}

		if (mUIHelper.getTotalTime() != null) {
			mUIHelper.getTotalTime().setText(getTimeBySeconds(duration / 1000));
		}

		return position;
	}

	/**
	 * Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
	 */
	private String getTimeBySeconds(final int sec) {
		final int min = sec / 60;
		final int second = sec % 60;
		return String.format("%02d:%02d", min, second);
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.d("liqy", "surfaceCreated");
		mSurfaceCreated = true;
		mSurfaceHolder = holder;
		checkNeedToRedirectAndPlay();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		Log.d("liqy", "surfaceDestroyed");
		// A destroyed surface cannot be drawn on, so the player is reset and marked unprepared.
		// The next surfaceCreated reloads it.
		mIsPrepared = false;
		mSurfaceCreated = false;
		if (mPlayer != null) {
			mPlayer.reset();
		}
	}

	/**
	 * Clears the status before starting; onPrepared sets it back to 1.
	 */
	private void checkNeedToRedirectAndPlay() {
		if (!TextUtils.isEmpty(mMediaControllerHelper.getVideoURL())&&!playDLNA) {
			mLastStatus = 0;
			startPlay(mMediaControllerHelper.getVideoURL(), mSurfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		// Saves the position and stops the player, so onResume's reload, or the new surface,
		// resumes from the same point.
		if (mPlayer != null&&(mPlayer.isPlaying()||mIsPrepared)) {
			setPosition(mPlayer.getCurrentPosition());
			if (mLastStatus == 1) {
				updatePausePlay();
				mLastStatus = 0;
			}
			mPlayer.stop();
			playBIP.onPlayStop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNeedToRedirectAndPlay();
	}

	private boolean complete;

	@Override
	protected void onDestroy() {
		// Teardown order: end the cast, release the UPnP delegate, stop the subtitle poller and
		// close analytics. History is reported while mPlayer is still set, and only then is the
		// player released.
		if (playDLNA) {
			dlna.close();
		}
		dlna.unInit();
		if(srtThread != null) {
			srtThread.stop = true;
			srtThread = null;
		}
		if (playBIP != null) {
			BISupport.endVideo(getApplicationContext(), playBIP);
			playBIP = null;
		}

		if (mPlayer != null&&played) {// 只有播放成功过才上报观看记录
			if (complete) {
				time = 0;
			}
			final HashMap<String, String> map = new HashMap<>();
			map.put("memberId", UserDataConfig.getUser().getMemberId());
			map.put("deviceType", "3");
			map.put("episodeId", episodeId);
			// Sent in whole seconds, so 95,400 ms becomes "95".
			map.put("playTime", time / 1000 + "");
			if (episodeId != null) {// 秀视频没有剧集，不上报观看记录
				IkidsTVCMSApi.insertBrowserHistory(this, null, map);
			}
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		stopUpdateVideoProgress();
		ExpressUtil.stopProxy();
		super.onDestroy();

	}

	/**
	 * While casting this is the last value the renderer reported. Locally, any exception from a
	 * player in the wrong state counts as 0.
	 */
	private int getDuration() {
		int duration;
		if (playDLNA) {
			duration = dlna.getDuration();
		} else {
			try {
				duration = mPlayer.getDuration();
			} catch (final Exception e) {
				duration = 0;
			}
		}
		return duration;
	}

	private int getCurrentPosition() {
		int currentPosition;
		if (playDLNA) {
			currentPosition = dlna.getCurrentPosition();
		} else {
			try {
				currentPosition = mPlayer.getCurrentPosition();
			} catch (final Exception e) {
				currentPosition = 0;
			}
		}
		return currentPosition;
	}

	/**
	 * Adds rate seconds to the pending target, starting from the live position when none is set,
	 * and clamps it to [0, duration]. From 60,000 ms with rate 5 the target becomes 65,000 ms and
	 * the label shows +00:05/01:05.
	 */
	private void onPositionChange(final double rate) {
		mPositionChange = true;
		int seek_to = mSeekTo;
		if (seek_to <= 0) {
			seek_to = getCurrentPosition();
		}
		final int duration = getDuration();
		final int cur = getCurrentPosition();
		seek_to += (int) (DEFAULT_SEEK_TIME_UNIT * rate);
		if (seek_to > duration) {
			seek_to = duration;
		} else if (seek_to < 0) {
			seek_to = 0;
		}
		mSeekTo = seek_to;
		showPosition(seek_to / 1000, (seek_to - cur) / 1000);
	}

	private void showPosition(final int seek_to, final int delta) {
		// Returns before dividing when no duration is known yet.
		if (getDuration() == 0) {
			return;
		}
		seekText.setVisibility(View.VISIBLE);
		boolean neg = false;
		int delta_use;
		if (delta < 0) {
			neg = true;
			delta_use = -delta;
		} else {
			delta_use = delta;
		}
		seekText.setText((neg ? "-" : "+") + String.format("%02d:%02d/%02d:%02d", delta_use / 60, delta_use % 60, seek_to / 60, seek_to % 60));
		// seek_to arrives in seconds, so it is scaled back to milliseconds before the ratio to
		// duration is taken.
		final int progress = (int) (Constants.VIDEO_PROGRESS_MAX_VALUE * seek_to * DEFAULT_SEEK_TIME_UNIT / getDuration());
		mUIHelper.getProgressBar().setProgress(progress);
	}

	private void onVolumeChange(final float rate) {
		// Converts the drag into a percent of screen height: 540 px up on a 1080 px screen adds
		// 50, so 30 becomes 80. Only the bar is set here; its listener applies the volume.
		int percent = (int) (rate * 100 / getResources().getDisplayMetrics().heightPixels);
		percent += mCurrentVolumePercent;
		if (percent > 100) {
			percent = 100;
		}
		if (percent < 0) {
			percent = 0;
		}
		mUIHelper.getVolBar().setProgress(percent);
	}

	public String getEncoder(String text) {
		if (!TextUtils.isEmpty(text)) {
			try {
				// UTF-8 bytes are Base64 encoded, with the line breaks that Base64.DEFAULT adds,
				// then URL-encoded so they fit in a query value. Empty or null input, or a
				// failure, gives "".
				return URLEncoder.encode(Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Wraps the UPnP calls for one cast session. Renderer events come in through the delegate and
	 * are turned into messages for this handler, which does the UI work.
	 */
	public class DLNALogic {
		private Device device;
		private String devId;
		private boolean mIsPausing;
		private int videoDuration;
		private int videoCurrentPosition;

		/**
		 * Local position in milliseconds when casting began. It is seeked to once, after the
		 * renderer first reports playing, and then cleared.
		 */
		private int mVideo_init_position;

		private static final int MSG_WHAT_GET_POSITION = 1;
		private static final int MSG_WHAT_SEND_REQUEST_FOR_POSITION = 0;
		private static final int MSG_WHAT_SEND_SEEK_REQUEST = 5;
		private static final int MSG_WHAT_STATUS_PLAYING = 2;
		private static final int MSG_WHAT_STATUS_STOPPED = 3;
		private static final int MSG_WHAT_STATUS_PAUSED = 4;

		private Handler mHandler = new Handler() {
			@Override
            public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_WHAT_GET_POSITION:
					// Asks for a fresh position but draws the values from the last reply, which
					// arrives later as event type 3. It then polls again after DMC_REFRESH_TIME.
					UPnP.getPosition(devId);
					if (!isDragging()) {
						mUIHelper.getTotalTime().setText(getTimeBySeconds(videoDuration / 1000));
						mUIHelper.getCurTime().setText(getTimeBySeconds(videoCurrentPosition / 1000));
						if (videoDuration > 0) {
							// Multiplied as long before dividing, so a position in milliseconds
							// times the bar max cannot overflow int.
							int progress = (int) (videoCurrentPosition * 1L * mUIHelper.getProgressBar().getMax() / videoDuration);
							mUIHelper.getProgressBar().setProgress(progress);
						}
					}
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_GET_POSITION, Constants.DMC_REFRESH_TIME);
					break;
				case MSG_WHAT_SEND_REQUEST_FOR_POSITION:
					// Only reschedules itself; startRefreshPosition and stopRefreshPosition start
					// and stop this loop.
					sendEmptyMessageDelayed(MSG_WHAT_SEND_REQUEST_FOR_POSITION, Constants.DMC_REFRESH_TIME);
					break;
				case MSG_WHAT_STATUS_PLAYING:
					mUIHelper.getPlayBtn().setImageResource(R.drawable.play_pause);
					// Waits a second after playing starts before sending the one-time seek.
					if (mVideo_init_position > 0) {
						mHandler.sendEmptyMessageDelayed(MSG_WHAT_SEND_SEEK_REQUEST, 1000);// 延迟一秒再seek
					}
					break;
				case MSG_WHAT_SEND_SEEK_REQUEST:
					// 只seek一次，回到投屏前的本地位置
					if (mVideo_init_position > 0) {
						doSeek(mVideo_init_position);
						mVideo_init_position = 0;
					}
					break;
				case MSG_WHAT_STATUS_STOPPED:
					// Restarts local playback only if close() has already cleared playDLNA; while
					// casting is still flagged the call does nothing.
					checkNeedToRedirectAndPlay();
					break;
				case MSG_WHAT_STATUS_PAUSED:
					mUIHelper.getPlayBtn().setImageResource(R.drawable.play_start);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		/**
		 * Cast volume percent kept on this side. It starts at 0, and up/down move it in steps of
		 * 10.
		 */
		private int videoVolume;

		private void startRefreshPosition() {
			mHandler.sendEmptyMessage(MSG_WHAT_SEND_REQUEST_FOR_POSITION);
		}

		private void stopRefreshPosition() {
			mHandler.removeMessages(MSG_WHAT_SEND_REQUEST_FOR_POSITION);
		}

		public void setDevice() {

		}

		public void playDlna(Device device) {
			// Only one cast at a time, and only when the current stream type exists in the loaded
			// episode; a show video casts its own url.
			if(playDLNA==true || device==null) {
			    return;
			}
			Stream stream = detail == null ? null : detail.getStream(currentType);
			if (getIntent().getStringExtra("video_url") != null) {
				stream = new Stream();
				stream.video = getIntent().getStringExtra("video_url");
			}
			if (stream==null) {
				return;
			}
			
			surfaceView.setVisibility(View.GONE);
			this.device = device;
			this.devId = device.getId();

			playDLNA=true;
			
			// The device-row tap has just stored the local position through setPosition, in
			// milliseconds.
			mVideo_init_position = (int) getPosition();   

			// Video, drm and token are each passed through getEncoder before filling the
			// custom-scheme URL sent to the renderer.
			String url="ikidstv://player?video=%s&drm=%s&token=%s";
			url= String.format(url, getEncoder(stream.video),getEncoder(stream.drm),getEncoder(stream.token));
			UPnP.open_url(devId, url);
			// Keeps the controls on screen while casting by telling the activity's handler to skip
			// auto-hide.
			PlayerActivity.this.mHandler.setPlayDlna(true);
		}
		
		public int getCurrentVolume() {
			return videoVolume;
		}

		private void setupDMC() {
		}

		private OnStatusChange delegate;

		public void init() {
			UPnP.set_delegate(delegate = new OnStatusChange() {

				@Override
				public int OnChange(int evt_type, String dev_id, int dev_type, String value) {
					// Only events from the device being cast to are handled. A type 1 value such
					// as "TransportState|PAUSED_PLAYBACK" sets the pausing flag and posts PAUSED.
					// "TransportState|PLAYING" clears it, posts PLAYING and starts position
					// polling if it is not already running.
					if (devId != null && devId.equals(dev_id)) {
						LogUtils.e(evt_type + "," + dev_id + "," + dev_type + "," + value);
						switch (evt_type) {
						case 1:// event occur
							if (value != null) {
								if (value.indexOf("TransportState|") != -1) {
									String[] parts = value.split("\\|");
									if (parts.length == 2) {
										if ("PAUSED_PLAYBACK".equals(parts[1])) {
											mIsPausing = true;
											mHandler.sendEmptyMessage(MSG_WHAT_STATUS_PAUSED);
										} else {
											mIsPausing = false;
										}
									}
									if (parts.length > 1 && "PLAYING".equals(parts[1])) {
										mHandler.sendEmptyMessage(MSG_WHAT_STATUS_PLAYING);
										if (!mHandler.hasMessages(MSG_WHAT_GET_POSITION)) {
											mHandler.sendEmptyMessage(MSG_WHAT_GET_POSITION);
										}
									} else if (parts.length > 1 && "STOPPED".equals(parts[1])) {
										mHandler.sendEmptyMessage(MSG_WHAT_STATUS_STOPPED);
									}

								}
							}
							break;
						case 3:// get info
							// Type 3 replies carry the duration and relative position, which the
							// polling handler draws.
							videoDuration = getTime(value, "track_duration=");
							videoCurrentPosition = getTime(value, "rel_time=");
							break;

						default:
							break;
						}

					}
					return 0;
				}

				// Reads the number between key and the next ';' as seconds and returns
				// milliseconds. "track_duration=300;rel_time=42;" gives 300,000 and 42,000. A
				// missing key or terminator gives 0.
				private int getTime(String value, String key) {
					int start = value.indexOf(key);
					if (start!= -1) {
						int end = value.indexOf(";", start);
						if (end != -1) {
							return ParseUtil.parseInt(value.substring(start + key.length(), end)) * 1000;
						}
					}
					return 0;
				}

				// "01:02:03" gives 3,723,000; any parse or index failure gives 0.
				private int timeToMS(String string) {
					int i = 0;
					try {
						String[] arr = string.split(":");
						i = 1000 * (ParseUtil.parseInt(arr[0]) * 3600 + ParseUtil.parseInt(arr[1]) * 60 + ParseUtil.parseInt(arr[2]));
					} catch (Exception e) {
					}
					return i;
				}
			});
			// Started only after the delegate is set, so no early status event is missed.
			UPnP.start();
		}

		public List<Device> getDevices() {
			return UPnP.GetDeviceList();
		}

		public void unInit() {
			// A newer player may already have set its own delegate and started the service again.
			if (UPnP.on_status_change_ == delegate) {
				UPnP.set_delegate(null);
				UPnP.stop();
			}
		}

		/**
		 * Only moves the bar; the bar's listener then sends the new value to the renderer through
		 * setVolume.
		 */
		public void downVolume() {
			videoVolume -= 10;
			if (videoVolume <= 0) {
				videoVolume = 0;
			}
			mUIHelper.getVolBar().setProgress(videoVolume);
		}

		public void upVolume() {
			videoVolume += 10;
			if (videoVolume >= 100) {
				videoVolume = 100;
			}
			mUIHelper.getVolBar().setProgress(videoVolume);
		}

		public void setVolume(int progress) {
			videoVolume = progress;
			UPnP.setVolume(devId, progress);
		}

		public int getCurrentPosition() {
			return videoCurrentPosition;
		}

		public int getDuration() {
			return videoDuration;
		}

		/**
		 * Flips the local pausing flag right away so updatePausePlay can show the new state before
		 * the renderer confirms it.
		 */
		public void doPauseResume() {
			if (mIsPausing) {
				mIsPausing = false;
				UPnP.play(devId);
			} else {
				mIsPausing = true;
				UPnP.pause(devId);
			}
		}

		public void doSeek(long newposition) {
			// Milliseconds become whole seconds and then "HH:MM:SS": 3,725,000 gives "01:02:05".
			UPnP.seek(devId, secondsToTimer(newposition / 1000));
		}

		private String secondsToTimer(long seconds) {
			return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
		}

		public void close() {
			// Shows the surface again and stops both polling loops. The last reported renderer
			// position becomes the local resume point and time, the controls may auto-hide again,
			// and the renderer is told to stop.
			surfaceView.setVisibility(View.VISIBLE);
			playDLNA=false;
			mHandler.removeMessages(MSG_WHAT_SEND_REQUEST_FOR_POSITION);
			mMediaControllerHelper.setPosition(getCurrentPosition());
			time = getCurrentPosition();
			PlayerActivity.this.mHandler.setPlayDlna(false);
			mHandler.removeMessages(MSG_WHAT_GET_POSITION);
			UPnP.stopPlayer(devId);
			
		}
	}
}
