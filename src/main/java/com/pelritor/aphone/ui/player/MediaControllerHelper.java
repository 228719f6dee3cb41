/*
 * Holds the player's mutable state in plain fields with getters and setters: mode and gesture
 * flags, playback positions, video size, and strings about the video and where it comes from. No
 * setter checks or changes its argument. Nothing is synchronized, so values written on one thread
 * carry no visibility promise for another. Until they are set, booleans read false, numbers read 0
 * and strings read null.
 */
package com.pelritor.aphone.ui.player;

public class MediaControllerHelper {

	/**
	 * Starts false, so a fresh helper reports the non-single mode until a caller sets it.
	 */
	private boolean isSinglePlay;
	public boolean isSinglePlay() {
		return isSinglePlay;
	}
	public void setSinglePlay(boolean isSinglePlay) {
		this.isSinglePlay = isSinglePlay;
	}

	private boolean isDragging;
	public boolean isDragging() {
		return isDragging;
	}
	public void setDragging(boolean isDragging) {
		this.isDragging = isDragging;
	}

	private boolean isShowing;
	public boolean isShowing() {
		return isShowing;
	}
	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	/**
	 * The code gives no unit; keep it the same as whatever the caller compares it with, such as
	 * lastPosition.
	 */
	private long position;
	public long getPosition() {
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * Stays 0 until set, as does videoHeight, so any ratio built from the pair must handle a zero
	 * divisor.
	 */
	private int videoWidth;
	public int getVideoWidth() {
		return videoWidth;
	}
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	private int videoHeight;
	public int getVideoHeight() {
		return videoHeight;
	}
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	/**
	 * Null until set; callers that show it must handle null.
	 */
	private String videoTitle;
	public String getVideoTitle() {
		return videoTitle;
	}
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	private String videoURL;
	public String getVideoURL() {
		return videoURL;
	}
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	/**
	 * Separate from position: setting one never updates the other.
	 */
	private long lastPosition;
	public long getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(long lastPosition) {
		this.lastPosition = lastPosition;
	}

	/**
	 * Kept beside lastPosition; nothing here ties the two together, so callers must update them as
	 * a pair if they compare them.
	 */
	private long lastBytes;
	public long getLastBytes() {
		return lastBytes;
	}

	public void setLastBytes(long lastBytes) {
		this.lastBytes = lastBytes;
	}

	private String videoType; //video type 
	public String getVideoType() {
		return videoType;
	}
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
	
	/**
	 * Null until set, as are every other String field here.
	 */
	private String drmType;
	public String getDrmType() {
		return drmType;
	}
	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}
	
	private String extUsrId;
	public String getExtUsrId() {
		return extUsrId;
	}
	public void setExtUsrId(String extUsrId) {
		this.extUsrId = extUsrId;
	}
	
	private String toDongleURL;
	public String getToDongleURL() {
		return toDongleURL;
	}
	public void setToDongleURL(String toDongleURL) {
		this.toDongleURL = toDongleURL;
	}
	
}
