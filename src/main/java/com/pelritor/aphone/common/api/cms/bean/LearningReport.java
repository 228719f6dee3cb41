/*
 * Serializable report record made of public fields. Most values, including counts, times and
 * percentages, are kept as raw strings, so any arithmetic needs parsing first.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class LearningReport implements Serializable{
	public String userId;
	public String grade;//年级
	public String year;
	public String month;//月
	public String watch_time;//学习时长
	public String comments;
	public String quiz_count;
	public String right_percentage;
	public String season_1;//课程主题1
	public String season_2;//课程主题2
	public String season_3;
	public String season_time_1;//课程主题1时长
	public String season_time_2;
	public String season_time_3;
	public String season_time_4;
	public String rank;//当前等级
	public String quiz_time;
	
	/**
	 * These five scores are floats rather than strings and stay 0 when the source gives no value.
	 */
	public float story_telling_score;
	public float numeracy_score;
	public float problem_solving_score;
	public float critical_thinking_score;
	public float english_scorce;
	public String experience_value;
	public String experience_growth;
}
