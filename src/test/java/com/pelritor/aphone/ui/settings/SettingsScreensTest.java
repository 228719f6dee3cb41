/*
 * Robolectric tests for three settings screens. The about screen shows its version text and opens
 * the terms. The parental check asks for a code spelled in numerals before it opens parental
 * control. The parental control screen stores its watch-time choice in PelriTorConfig.
 */
package com.pelritor.aphone.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelritor.aphone.common.utils.PelriTorConfig;
import com.pelritor.aphone.ui.settings.aboutus.AboutUsActivity;
import com.pelritor.aphone.ui.settings.aboutus.InfoActivity;
import com.pelritor.aphone.ui.settings.parentalcontrol.ParentalControlActivity;
import com.pelritor.aphone.ui.settings.parentalcontrol.ParentalControlValidateActivity;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Test
	public void aboutUsOpensInfoWithItsTexts() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_content)).getText().toString().contains("1.0.1"));
		about.findViewById(R.id.btn_clause).performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		assertEquals(about.getString(R.string.aboutus_clause), ((TextView) info.findViewById(R.id.centerText)).getText().toString());
		assertEquals(about.getString(R.string.aboutus_user_clause), ((TextView) info.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void aWrongCodeDrawsANewOneAndTheRightCodeOpensParentalControl() {
		ParentalControlValidateActivity validate = Robolectric.buildActivity(ParentalControlValidateActivity.class).setup().get();
		// The numerals are listed in button order, so a numeral's index picks its button.
		List<String> numerals = Arrays.asList("壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖", "拾");
		int[] buttons = { R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five,
				R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine, R.id.btn_ten };
		TextView code = (TextView) validate.findViewById(R.id.tv_code);

		// The code text separates its numerals with a full-width comma.
		String[] shown = code.getText().toString().split("，");
		int first = numerals.indexOf(shown[0]);
		// The button after the code's first numeral is always wrong; modulo 10 wraps the last
		// index, 9, round to 0.
		validate.findViewById(buttons[(first + 1) % 10]).performClick();
		validate.findViewById(buttons[first]).performClick();
		validate.findViewById(buttons[first]).performClick();
		// After the wrong press and the two presses that follow, the entered code is empty, the
		// screen stays open and nothing has started.
		assertEquals("", ((TextView) validate.findViewById(R.id.tv_show_code)).getText().toString());
		assertFalse(validate.isFinishing());
		assertEquals(null, shadowOf(validate).getNextStartedActivity());

		// The wrong press drew a new code, so the code is read again and entered numeral by
		// numeral.
		for (String numeral : code.getText().toString().split("，")) {
			validate.findViewById(buttons[numerals.indexOf(numeral)]).performClick();
		}
		assertTrue(validate.isFinishing());
		assertEquals(ParentalControlActivity.class.getName(),
				shadowOf(validate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theChosenLimitIsSavedAndShownCheckedNextTime() {
		ParentalControlActivity control = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
		((RadioButton) control.findViewById(R.id.rb_45)).setChecked(true);
		// Checking the button alone saves 45, with no confirm step.
		assertEquals(45, PelriTorConfig.getWatchTime(RuntimeEnvironment.getApplication()));

		// A new instance reads the saved limit back and checks only its button.
		ParentalControlActivity again = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.rb_45)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.rb_30)).isChecked());
		assertNotEquals(0, PelriTorConfig.getWatchTime(RuntimeEnvironment.getApplication()));
	}
}
