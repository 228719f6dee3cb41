package com.pelritor.aphone.common.api.bi;

/**
 * One answer of a quiz as reported to BI. result: 0 unanswered, 1 wrong, 2 right.
 */
public class BIQuiz {
	public String quiz_id;
	public String quiz_type;
	/**
	 * A string of "0", "1" or "2", not a number.
	 */
	public String result;
	public String answer_time;
}
