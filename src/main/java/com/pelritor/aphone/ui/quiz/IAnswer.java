/*
 * Answer state each quiz view exposes for scoring and reporting.
 */
package com.pelritor.aphone.ui.quiz;

import com.pelritor.aphone.common.api.bi.BIQuiz;

public interface IAnswer {
	public String getType();
	public boolean getResult();
	public int getPosition();
	public boolean isAnswered();
	public BIQuiz markBI();
}
