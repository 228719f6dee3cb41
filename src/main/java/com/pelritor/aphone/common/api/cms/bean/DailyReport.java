/*
 * Plain holder of three public string fields, with no behaviour.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class DailyReport {
	public String video_duration_time;//用户观看动画的时长
	public String quiz_count;//用户答题的个数
	public String quiz_accuracy;//用户正确率
}
