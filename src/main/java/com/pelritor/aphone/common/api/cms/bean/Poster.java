/*
 * Holds one home screen poster as plain string fields. Each field can be read and written both
 * directly and through a matching getter and setter. The class is serializable, so a poster can be
 * stored or passed as a whole.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

/**
 * A home screen poster. type: 1 opens a season (targetContent is the season id), 2 plays an
 * episode (targetContent is the episode id), 3 opens a web page (targetContent is the URL).
 */
public class Poster implements Serializable {

	/**
	 * Fixed so that a serialized poster still reads back after class changes that keep its fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String posterId;
	public String posterName;
	public String description;
	public String posterImg;
	/**
	 * Kept as text, so it is compared with "1", "2" or "3" as strings; it is null until set.
	 */
	public String type;
	/**
	 * Read according to type; the field itself does no checking of the id or URL.
	 */
	public String targetContent;
	public String seriesId;
	public String seriesTitle;

	public String getPosterId() {
		return posterId;
	}

	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}

	public String getPosterName() {
		return posterName;
	}

	public void setPosterName(String posterName) {
		this.posterName = posterName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPosterImg() {
		return posterImg;
	}

	public void setPosterImg(String posterImg) {
		this.posterImg = posterImg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTargetContent() {
		return targetContent;
	}

	public void setTargetContent(String targetContent) {
		this.targetContent = targetContent;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}
}
