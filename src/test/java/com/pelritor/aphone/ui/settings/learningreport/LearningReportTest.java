/*
 * Robolectric tests of the learning report list and its detail screen for seeded member 1.
 * reportList opens the list and waits until the months have loaded, and openRow taps a row and
 * returns the intent it starts. That intent builds the detail activity. pageOf finds ViewPager
 * pages by type and text. scoresByLabel recovers the radar scores without access to the view's
 * data: it draws the polygon onto a recording Canvas and turns each point's angle and distance
 * from the centre into a score for the label placed in that direction.
 */
package com.pelritor.aphone.ui.settings.learningreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.ralnozo.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LearningReportTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Stored data is cleared so that each test starts logged out.
		UserDataConfig.cleanData(RuntimeEnvironment.getApplication());
	}

	private static void logIn() {
		UserInfo info = new UserInfo();
		info.setMemberId("1");
		info.setUserName("kid");
		info.setEmail("kid@example.com");
		// nickname is a public field and is set directly.
		info.nickname = "Kiddo";
		UserDataConfig.setUserInfo(RuntimeEnvironment.getApplication(), info, "123456");
	}

	/** The list of the logged-in member, once the server's months are in. */
	private static ListView reportList() {
		LearningReportListActivity activity = Robolectric.buildActivity(LearningReportListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.learning_report_list);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is only set once the months arrive, so a non-null adapter is the
				// signal that loading is done.
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	private static Intent openRow(ListView list, int position) {
		// The freshly built row is passed as the clicked view, with the position used as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The list's context is the activity that owns it; the cast lets shadowOf read the
		// activity that was started.
		return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void loggedOutShowsTheEmptyViewAndLoggedInTheMembersMonths() {
		// Before logging in, the screen shows the empty view and hides the container.
		LearningReportListActivity out = Robolectric.buildActivity(LearningReportListActivity.class).setup().get();
		assertEquals(View.VISIBLE, out.findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.learning_report_container).getVisibility());

		logIn();
		ListView list = reportList();
		// Member 1 has three months, labelled as year年month月.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2015年3月", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.learning_report_text)).getText().toString());
		assertEquals("2015年4月", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.learning_report_text)).getText().toString());
		Intent detail = openRow(list, 1);
		assertEquals(LearningReportDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	@Test
	public void theDetailShowsSeasonTimesScoresQuizTimesAndComments() {
		logIn();
		// Building the detail activity from the started intent gives it the same extras that
		// tapping row 0 sent.
		LearningReportDetailActivity detail = Robolectric.buildActivity(LearningReportDetailActivity.class, openRow(reportList(), 0)).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp);
		// There are four pages; menu4 later selects index 3.
		assertEquals(4, pager.getAdapter().getCount());
		PieDataSet slices = pageOf(pager, PieChart.class).getData().getDataSet();
		// The slice labels end with a catch-all 其他 slice.
		assertEquals("[Colours, Animals, Numbers, 其他]", pageOf(pager, PieChart.class).getData().getXVals().toString());
		assertEquals(1800f, slices.getYVals().get(0).getVal(), 0);
		assertEquals(300f, slices.getYVals().get(3).getVal(), 0);

		// The polygon is the first child of the item view.
		Map<String, Float> scores = scoresByLabel(((ViewGroup) pager.findViewById(R.id.item)).getChildAt(0));
		// A tolerance of 300 absorbs pixel rounding in the recovered point positions.
		assertEquals(10500, scores.get("英语学习"), 300);
		assertEquals(6000, scores.get("数学辨别"), 300);
		assertEquals(9000, scores.get("解决问题"), 300);
		assertEquals(4500, scores.get("思维训练"), 300);
		assertEquals(3000, scores.get("创意表达"), 300);

		detail.findViewById(R.id.menu4).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(detail.findViewById(R.id.menu4).isSelected() && !detail.findViewById(R.id.menu1).isSelected());
		assertTrue(pageOf(pager, TextView.class, "分钟").getText().toString().startsWith("60.0分钟/月  2.0分钟/每天\n本月经验值净增 ：120\n"));
		// pageOf throws AssertionError when no page matches, so the call on its own is the check.
		pageOf(pager, TextView.class, "Good progress in English this month.");
	}

	private static <T extends View> T pageOf(ViewPager pager, Class<T> type) {
		return pageOf(pager, type, null);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T pageOf(ViewPager pager, Class<T> type, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// When text is given, the cast to TextView assumes that matching pages are text views.
			if (type.isInstance(page) && (text == null || ((TextView) page).getText().toString().contains(text))) {
				return (T) page;
			}
		}
		throw new AssertionError("no page " + type.getSimpleName() + " " + text);
	}

	/**
	 * Draws the outer polygon and reads each label with the score drawn in its direction (the
	 * score point nearest in angle to where the label is put), from the point's distance to the
	 * centre: the radius stands for 12000.
	 */
	private static Map<String, Float> scoresByLabel(View polygon) {
		// The centre of the measured view, which serves as the origin for every angle and
		// distance.
		final float cx = polygon.getMeasuredWidth() / 2f, cy = polygon.getMeasuredHeight() / 2f;
		// The full radius in pixels, 90 dp times density; at density 2 this is 180 px.
		final float r = 90 * polygon.getResources().getDisplayMetrics().density;
		// Keys are float arrays compared by identity, so each translate gets its own entry, and
		// LinkedHashMap keeps drawing order.
		final Map<float[], StringBuilder> labels = new LinkedHashMap<float[], StringBuilder>();
		final Map<Double, Float> points = new LinkedHashMap<Double, Float>();
		polygon.draw(new Canvas(Bitmap.createBitmap(polygon.getMeasuredWidth(), polygon.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
			// This is the label begun by the latest translate; drawText relies on a translate
			// having come first.
			StringBuilder label;

			@Override
			public void translate(float x, float y) {
				// Each translate starts a new label at that offset.
				labels.put(new float[] { x, y }, label = new StringBuilder());
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				label.append(text.subSequence(start, end));
			}

			@Override
			public void drawLine(float x, float y, float x2, float y2, Paint paint) {
				// The angle runs clockwise from straight up, since screen y grows downward: a
				// point right of the centre gives π/2. The score is the distance over r times
				// 12000, so a point at half the radius gives 6000. Equal angles overwrite each
				// other, so the last line starting in a direction wins.
				points.put(Math.atan2(x - cx, cy - y), (float) Math.hypot(x - cx, y - cy) / r * 12000);
			}
		});
		Map<String, Float> scores = new LinkedHashMap<String, Float>();
		for (Map.Entry<float[], StringBuilder> label : labels.entrySet()) {
			// The label's offset is turned into an angle with the same convention as the points.
			double angle = Math.atan2(label.getKey()[0] - cx, cy - label.getKey()[1]);
			Double nearest = null;
			for (Double a : points.keySet()) {
				// This keeps the point whose direction is the smallest turn away from the label.
				if (nearest == null || turn(a, angle) < turn(nearest, angle)) {
					nearest = a;
				}
			}
			scores.put(label.getValue().toString(), points.get(nearest));
		}
		return scores;
	}

	/**
	 * Wraps the difference to between 0 and π. For example, a = 3.0 and b = -3.0 give d = 6.0, and
	 * 2π − 6.0 ≈ 0.283 is returned.
	 */
	private static double turn(double a, double b) {
		double d = Math.abs(a - b) % (2 * Math.PI);
		return Math.min(d, 2 * Math.PI - d);
	}
}
