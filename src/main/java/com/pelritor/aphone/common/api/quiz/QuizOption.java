package com.pelritor.aphone.common.api.quiz;

import java.io.Serializable;

/**
 * One option of a choice quiz: its word or picture, its sound, and whether it is the right one.
 */
public class QuizOption implements Serializable {
	public String word;
	public String picture;
	public String record;
	/**
	 * Nothing in this class limits how many options have answer set to true.
	 */
	public boolean answer;
}
