/*
 * Shows one learning report as four swipeable pages: a pie chart built from the report's season
 * entries, a pentagon score chart, study time and experience totals, and the report's comments.
 * The report arrives as an intent extra, and onBaseCreate builds every page up front into one list
 * that MyAdapter serves to the ViewPager. Four menu views mirror the pages both ways: a click
 * moves the pager to a page chosen by the view's id, and a page change marks only the matching
 * menu as selected.
 */
package com.pelritor.aphone.ui.settings.learningreport;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.ParseUtil;
import com.android.common.widget.FontTextView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.pelritor.aphone.common.api.cms.bean.LearningReport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.List;

public class LearningReportDetailActivity extends CustomActionBarActivity {

	private ViewPager viewPager;
	private View[] menuArray;
	private LearningReport report;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		// The key must match the one the list screen uses when it starts this activity.
		report = (LearningReport) getIntent().getSerializableExtra("report");
		setTitle(R.string.set_study_report_font);
		setContentViewId(R.layout.activity_learning_report_detail);
		TextView tv = (TextView) findViewById(R.id.text_top);
		UserInfo u = UserDataConfig.getUser();
		tv.setText(String.format("姓名：%s  \n性别：%s    年龄：%s    ",
				u.getUserName(), u.getMemberGenderDisplayString(),
				u.getAge()));
		viewPager = (ViewPager) findViewById(R.id.vp);
		menuArray = new View[4];
		menuArray[0] = findViewById(R.id.menu1);
		// menuClick is a field initializer, so it is already set by the time onBaseCreate runs.
		menuArray[0].setOnClickListener(menuClick);
		// Page 0 is shown first, so its menu starts selected; from then on the page listener below
		// keeps the selection in step.
		menuArray[0].setSelected(true);
		menuArray[1] = findViewById(R.id.menu2);
		menuArray[1].setOnClickListener(menuClick);
		menuArray[2] = findViewById(R.id.menu3);
		menuArray[2].setOnClickListener(menuClick);
		menuArray[3] = findViewById(R.id.menu4);
		menuArray[3].setOnClickListener(menuClick);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < menuArray.length; i++) {
					// Clears every other menu so that exactly one matches the page; this relies on
					// menu index i standing for page i.
					menuArray[i].setSelected(i == position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		List<View> viewlist = new ArrayList<View>();
		View chartView = createPiechart(report);
		// createPiechart returns null when no slice qualifies; an empty View keeps the slot so
		// that the pages stay aligned with the four menus.
		if (chartView == null) {
			chartView = new View(this);
		}
		viewlist.add(chartView);
		
		ViewGroup marksView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.report_marks, null);
		RelativeLayout itemView = (RelativeLayout) marksView
				.findViewById(R.id.item);
		// Five scores, one per polygon vertex in the order of its labels; PolygonView draws the
		// score outline only when it gets exactly five.
		float[] marks = { report.english_scorce, report.numeracy_score,
				report.problem_solving_score, report.critical_thinking_score,
				report.story_telling_score };

		// Six concentric pentagons shrink by 15 dp each, from 90 dp down to 15 dp; only the
		// outermost (i == 0) gets the labels and the score outline, and the rest draw thin grid
		// rings.
		for (int i = 0; i < 6; i++) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Every pentagon shares one centre.
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// Converts dp to pixels: at a density of 2.0, i = 1 gives (90 - 15) * 2 = 150 px.
			int radius = (int) ((90 - i * 15) * getResources()
					.getDisplayMetrics().density);

			PolygonView polygonView = new PolygonView(this, marks, radius,
					i == 0 ? true : false);
			itemView.addView(polygonView, lp);

		}
		viewlist.add(marksView);

		// Example: quiz_time "3600" gives "60.0" here and 3600 / 1800 = "2.0" below, each rounded
		// to one decimal place.
		String timeMonth = String.format(
				"%1$.1f",
				(ParseUtil.parseInt(report.quiz_time) / 60.0f));
		String timeDay = String.format(
				"%1$.1f",
				(ParseUtil.parseInt(report.quiz_time) / 1800.0f));
		String str = "%s分钟/月  %s分钟/每天\n本月经验值净增 ：%s\n累积经验值 ：%s\n";
		str = String.format(str, timeMonth, timeDay, report.experience_growth,
				report.experience_value);
		FontTextView ftv = new FontTextView(this);
		ftv.setText(str);
		ftv.setTextSize(15);
		ftv.setTextColor(getResources().getColor(R.color.text_list));
		ftv.setFont(1);
		ftv.setLineSpacing(0, 2);
		viewlist.add(ftv);
		// The adapter set after the fourth page below replaces this one, so the final pager holds
		// all four pages that the menus point to.
		viewPager.setAdapter(new MyAdapter(viewlist));

		FontTextView ftv1 = new FontTextView(this);
		ftv1.setTextSize(15);
		ftv1.setTextColor(getResources().getColor(R.color.text_list));
		ftv1.setFont(1);
		ftv1.setText(report.comments);
		ftv1.setLineSpacing(0, 1.5f);
		viewlist.add(ftv1);
		viewPager.setAdapter(new MyAdapter(viewlist));

	}

	private View.OnClickListener menuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Page indices follow the menu order; a view with any other id leaves the page
			// unchanged.
			if (R.id.menu1 == v.getId()) {
				viewPager.setCurrentItem(0);
			} else if (R.id.menu2 == v.getId()) {
				viewPager.setCurrentItem(1);
			} else if (R.id.menu3 == v.getId()) {
				viewPager.setCurrentItem(2);
			} else if (R.id.menu4 == v.getId()) {
				viewPager.setCurrentItem(3);
			}
		}
	};

	/**
	 * Builds up to four slices, one per season whose parsed time is positive. Seasons 1 to 3 also
	 * need a non-empty name, while the fourth takes only its time and gets a fixed label. Returns
	 * null when nothing qualifies.
	 */
	private View createPiechart(LearningReport report) {
		PieChart mChart = null;
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		ArrayList<Integer> cVals = new ArrayList<Integer>();

		// index advances only when a slice is added, so it serves as both the entry's x-index and
		// its color slot: if season 1 is skipped, season 2 takes the first color and x-index 0.
		// With at most four slices it never runs past the four colors.
		int index = 0;
		int[] colors = { 0xFFF69B00, 0xFF81C31D, 0xFF3EADDB, 0xFFE54273 };
		if (!TextUtils.isEmpty(report.season_1)
				&& ParseUtil.parseInt(report.season_time_1) > 0) {
			xVals.add(report.season_1);
			cVals.add(colors[index]);
			yVals.add(new Entry(ParseUtil.parseInt(report.season_time_1),
					index++));
		}

		if (!TextUtils.isEmpty(report.season_2)
				&& ParseUtil.parseInt(report.season_time_2) > 0) {
			xVals.add(report.season_2);
			cVals.add(colors[index]);
			yVals.add(new Entry(ParseUtil.parseInt(report.season_time_2),
					index++));
		}

		if (!TextUtils.isEmpty(report.season_3)
				&& ParseUtil.parseInt(report.season_time_3) > 0) {
			xVals.add(report.season_3);
			cVals.add(colors[index]);
			yVals.add(new Entry(ParseUtil.parseInt(report.season_time_3),
					index++));
		}

		if (ParseUtil.parseInt(report.season_time_4) > 0) {
			xVals.add("其他");
			cVals.add(colors[index]);
			yVals.add(new Entry(ParseUtil.parseInt(report.season_time_4),
					index++));
		}

		if (!xVals.isEmpty()) {
			mChart = new PieChart(this);

			mChart.setDescription("");
			mChart.setDrawYValues(true);
			mChart.setDrawXValues(false);
			mChart.setDrawCenterText(false);
			mChart.setDrawHoleEnabled(false);

			mChart.setRotationAngle(90);
			mChart.setRotationEnabled(false);

			// Slices are labelled as shares of the total, so times of 30 and 90 show as 25% and
			// 75%.
			mChart.setUsePercentValues(true);

			mChart.animateXY(1500, 1500);

			PieDataSet dataSet = new PieDataSet(yVals, "");
			dataSet.setColors(cVals);
			PieData data = new PieData(xVals, dataSet);
			mChart.setData(data);

			Legend l = mChart.getLegend();

			l.setTextColor(getResources().getColor(R.color.text_list));
			l.setTextSize(15);

			l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
			l.setXEntrySpace(10);
			l.setFormSize(18);
			l.setYEntrySpace(6);
		}

		return mChart;
	}

	/**
	 * Serves the prebuilt page views straight from the list. Each page is added to the pager when
	 * it is instantiated and removed when it is destroyed, but it stays in the list so it can be
	 * added again.
	 */
	private class MyAdapter extends PagerAdapter {

		List<View> viewLists;

		public MyAdapter(List<View> lists) {// 构造方法，参数是我们的页卡，这样比较方便。
			viewLists = lists;
		}

		@Override
		public int getCount() {// 获得size
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {// 销毁Item
			((ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {// 实例化Item
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}
}
