/*
 * Builds a quiz result page by inflating the finish layout into this LinearLayout and counting the
 * true entries of results as the score. The result text reports that score against the number of
 * questions, and the "well done" view is hidden when nothing was right. setScore can later reveal
 * a separate numeric score view.
 */
package com.pelritor.aphone.ui.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.aphone.R;

public class QuizFinishView extends LinearLayout {

	public QuizFinishView(Context context, boolean[] results) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.finish_page, this);
		TextView resultText = (TextView) this.findViewById(R.id.result_text);
		int score = 0;
		// Each true entry counts as one correct answer: {true, false, true} gives score 2 and "You
		// got 2 of 3 correct!".
		for (boolean b : results) {
			if (b)
				score++;
		}
		
		
		
		// INVISIBLE, not GONE, so the layout keeps the view's space when the score is zero.
		findViewById(R.id.well_done).setVisibility(score == 0 ? View.INVISIBLE : View.VISIBLE);
		
		resultText.setText(String.format("You got %s of %s correct!", score, results.length));
	}
	
	public void setScore(int score) {
		// Negative scores are ignored, leaving text_score as the layout defines it.
		if(score >= 0) {
			TextView t = (TextView)findViewById(R.id.text_score);
			t.setText(score + "");
			t.setVisibility(View.VISIBLE);
		}
	}

}
