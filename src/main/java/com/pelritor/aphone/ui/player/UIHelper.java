/*
 * Looks up the player screen's views once, when the helper is built, and exposes them through
 * getters. The setters are private and only setupUIComponents calls them, so the references stay
 * fixed for the helper's life. The activity must already have its content view set with these ids.
 * Otherwise findViewById returns null and so do the matching getters. A cast throws
 * ClassCastException if an id names a view of a different type.
 */
package com.pelritor.aphone.ui.player;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelritor.aphone.common.utils.FontUtil;
import com.ralnozo.aphone.R;

public class UIHelper {

	// UI COMPONENTS
	private ImageButton backBtn;
	private ImageButton playBtn;
	private ImageButton fullscreenBtn;
	private ImageButton volumeBtn;
	private TextView curTime;
	private TextView totalTime;
	private TextView loadingText;
	private TextView title;
	private SeekBar progressBar;
	/**
	 * Cast to the project's VerticalSeekBar, so the vol_bar view in the layout must be that class.
	 */
	private VerticalSeekBar volBar;
	private View header;
	private View footer;
	/**
	 * Holds the loading_view_container view.
	 */
	private View middler;
	private View loadingCircle;
	private FrameLayout rootContainer;
	private SurfaceView surfaceView;

	/**
	 * Call only after the activity's setContentView, because lookups made earlier find nothing.
	 */
	public UIHelper(Activity context) {
		// Setup component references
		setupUIComponents(context);
	}

	/**
	 * title must be assigned before the final loadFont call, which receives it; keep that call
	 * last.
	 */
	private void setupUIComponents(Activity context) {
		setSurfaceView((SurfaceView) context.findViewById(R.id.video_surfaceview));
		setBackBtn((ImageButton) context.findViewById(R.id.go_back_btn));
		setTitle((TextView) context.findViewById(R.id.video_title));
		setFullscreenBtn((ImageButton) context.findViewById(R.id.go_full_scr_btn));
		setPlayBtn((ImageButton) context.findViewById(R.id.play_btn));
		setVolumeBtn((ImageButton) context.findViewById(R.id.vol_btn));
		setCurTime((TextView) context.findViewById(R.id.video_cur_time));
		setTotalTime((TextView) context.findViewById(R.id.video_total_time));
		setLoadingText((TextView) context.findViewById(R.id.loading_text));
		setVolBar((VerticalSeekBar) context.findViewById(R.id.vol_bar));
		setProgressBar((SeekBar) context.findViewById(R.id.video_progress));
		setFooter(context.findViewById(R.id.locoplayer_footer));
		setHeader(context.findViewById(R.id.locoplayer_header));
		setMiddler(context.findViewById(R.id.loading_view_container));
		setLoadingCircle(context.findViewById(R.id.loading_circle));
		setRootContainer((FrameLayout) context.findViewById(R.id.root_container));
		// Passes style argument 1 unchanged; a null title reaches FontUtil as null.
		FontUtil.loadFont(getTitle(), 1);
	}

	/**
	 * Each getter returns the reference found at construction, or null if the layout lacked that
	 * id.
	 */
	public ImageButton getBackBtn() {
		return backBtn;
	}

	public ImageButton getPlayBtn() {
		return playBtn;
	}

	public ImageButton getFullscreenBtn() {
		return fullscreenBtn;
	}

	public ImageButton getVolumeBtn() {
		return volumeBtn;
	}

	public TextView getCurTime() {
		return curTime;
	}

	public TextView getTotalTime() {
		return totalTime;
	}

	public TextView getLoadingText() {
		return loadingText;
	}

	public TextView getTitle() {
		return title;
	}

	public SeekBar getProgressBar() {
		return progressBar;
	}

	public VerticalSeekBar getVolBar() {
		return volBar;
	}

	public View getHeader() {
		return header;
	}

	public View getFooter() {
		return footer;
	}

	public View getMiddler() {
		return middler;
	}

	public View getLoadingCircle() {
		return loadingCircle;
	}

	public FrameLayout getRootContainer() {
		return rootContainer;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Private setters exist only so setupUIComponents can assign the fields; no other code can
	 * replace a view.
	 */
	private void setBackBtn(ImageButton backBtn) {
		this.backBtn = backBtn;
	}

	private void setPlayBtn(ImageButton playBtn) {
		this.playBtn = playBtn;
	}

	private void setFullscreenBtn(ImageButton fullscreenBtn) {
		this.fullscreenBtn = fullscreenBtn;
	}

	private void setVolumeBtn(ImageButton volumeBtn) {
		this.volumeBtn = volumeBtn;
	}

	private void setCurTime(TextView curTime) {
		this.curTime = curTime;
	}

	private void setTotalTime(TextView totalTime) {
		this.totalTime = totalTime;
	}

	private void setLoadingText(TextView loadingText) {
		this.loadingText = loadingText;
	}

	private void setTitle(TextView title) {
		this.title = title;
	}

	private void setProgressBar(SeekBar progressBar) {
		this.progressBar = progressBar;
	}

	private void setVolBar(VerticalSeekBar volBar) {
		this.volBar = volBar;
	}

	private void setHeader(View header) {
		this.header = header;
	}

	private void setFooter(View footer) {
		this.footer = footer;
	}

	private void setMiddler(View middler) {
		this.middler = middler;
	}

	private void setLoadingCircle(View loadingCircle) {
		this.loadingCircle = loadingCircle;
	}

	private void setRootContainer(FrameLayout rootContainer) {
		this.rootContainer = rootContainer;
	}

	private void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

}
