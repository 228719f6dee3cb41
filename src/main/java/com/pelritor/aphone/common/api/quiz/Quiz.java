package com.pelritor.aphone.common.api.quiz;

import java.io.Serializable;

/**
 * One quiz of an episode. type: "3" text choice, "4" picture choice, "11" story telling.
 */
public class Quiz implements Serializable {
	public String id;
	/**
	 * type is a string, so compare it with "3", "4" or "11" as text, not as numbers.
	 */
	public String type;
	public String title;
	public String titleRecord;
	// picture behind the story telling page
	public String background;
	public QuizOption[] data;
}
