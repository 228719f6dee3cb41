/*
 * Serializable story record of public fields; all are strings except duration, an int that is 0
 * until set, and the local-file flag.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class Story implements Serializable{
	public String storyId;
	public String coveImg;
	public String storyTime;
	public String memberId;
	public String storyTitle;
	public String videoUrl;
	public int duration;
	// 本地和远程video标识
	public boolean isLocalFile;
	public String audioName;
}
