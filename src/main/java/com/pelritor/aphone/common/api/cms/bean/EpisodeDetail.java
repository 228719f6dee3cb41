/*
 * Adds the season id, introduction, stream array and subtitle array to Episode. Each lookup scans
 * its array in order and returns the first match.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class EpisodeDetail extends Episode {

	public String seasonId;
	public String introduce;
	public Stream[] streams_ext;
	public Subtitle[] subtitles;
	public Subtitle getSubtitle(String code) {
		if (code == null) return null;
		if (subtitles != null) {
			for (Subtitle s : subtitles) {
				if (code.equals(s.code)) {
					return s;
				}
			}
		}
		return null;
	}
	/**
	 * A null type, or an array that is null or empty, returns null; with duplicate types, the
	 * first one wins.
	 */
	public Stream getStream(String type) {
		if (type == null) return null;
		if (streams_ext != null && streams_ext.length != 0) {
			for (Stream s : streams_ext) {
				if (type.equals(s.type)) {
					return s;
				}
			}
		}
		return null;
	}
}
