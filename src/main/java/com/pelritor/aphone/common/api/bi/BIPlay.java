package com.pelritor.aphone.common.api.bi;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * One play of an episode for usage reporting: who plays what, the player's events with their
 * times since the play began, and how long the video really played. Handed to
 * {@link BISupport#endVideo} when the play ends.
 */
public class BIPlay {

	private final Map<String, String> info = new HashMap<String, String>();
	private final StringBuilder events = new StringBuilder();
	/**
	 * elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so offsets and
	 * played time cannot jump.
	 */
	private final long createdAt = SystemClock.elapsedRealtime();
	/** When the video last started playing, 0 while it does not play. */
	private long playingSince;
	private long playedMillis;

	public BIPlay(String vvid, String source, boolean isPay, String episodeId, String seriesId, String seasonId) {
		info.put("vvid", vvid);
		// Optional ids become "" instead of null. vvid and episodeId are put as given.
		info.put("source", source == null ? "" : source);
		info.put("isPay", isPay ? "1" : "0");
		info.put("episodeId", episodeId);
		info.put("seriesId", seriesId == null ? "" : seriesId);
		info.put("seasonId", seasonId == null ? "" : seasonId);
	}

	/**
	 * The stream chosen: language 1 Chinese, 2 English; rate 2 high, 1 standard.
	 */
	public void onPlayBegin(String url, int language, int rate) {
		info.put("url", url);
		info.put("language", String.valueOf(language));
		info.put("rate", String.valueOf(rate));
		event("begin");
	}

	public void onPrepared() {
		event("prepare");
	}

	public void onPlayStart() {
		// A second start while already playing keeps the first start time, so the same time is not
		// counted twice.
		if (playingSince == 0) {
			playingSince = SystemClock.elapsedRealtime();
		}
		event("start");
	}

	public void onPlayPause() {
		stopClock();
		event("pause");
	}

	public void onPlayStop() {
		stopClock();
		event("stop");
	}

	public void onSeek() {
		event("seek");
	}

	public void onBufferingStart() {
		event("buffer_start");
	}

	public void onBufferingEnd() {
		event("buffer_end");
	}

	/**
	 * Milliseconds the video played, up to now.
	 */
	public long getPlayedMillis() {
		return playedMillis + (playingSince == 0 ? 0 : SystemClock.elapsedRealtime() - playingSince);
	}

	/**
	 * What is reported: the play's fields, its events ("name@ms,…") and the played time.
	 */
	public Map<String, String> toParams() {
		// A copy, so a change to the returned map leaves the play's own fields untouched.
		Map<String, String> map = new HashMap<String, String>(info);
		map.put("events", events.toString());
		map.put("playTime", String.valueOf(getPlayedMillis()));
		return map;
	}

	private void stopClock() {
		// Adds the running stretch to the total, then clears it. For example, 5000 ms before plus
		// 3000 ms since start gives 8000. Calling it while not playing leaves the total unchanged.
		playedMillis = getPlayedMillis();
		playingSince = 0;
	}

	private void event(String name) {
		if (events.length() > 0) {
			events.append(',');
		}
		// Offsets count from when the play was created, not from onPlayBegin. For example:
		// "begin@120,start@900".
		events.append(name).append('@').append(SystemClock.elapsedRealtime() - createdAt);
	}
}
