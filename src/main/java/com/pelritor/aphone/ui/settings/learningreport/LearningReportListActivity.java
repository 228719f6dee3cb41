/*
 * Lists the logged-in user's monthly learning reports and opens one in the detail screen when it
 * is tapped. On create it either shows the user header and requests the reports for the member id,
 * or, when no user is logged in, hides the report container and shows the empty view. The request
 * callback parses the JSON into the reports field, which the list adapter reads; the list is wired
 * up only once a non-empty array arrives.
 */
package com.pelritor.aphone.ui.settings.learningreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.LogUtils;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.bi.IkidsTVBIApi;
import com.pelritor.aphone.common.api.cms.bean.LearningReport;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

public class LearningReportListActivity extends CustomActionBarActivity {

	private LearningReport[] reports;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_learning_report);
		setTitle(R.string.set_study_report_font);
		if (UserDataConfig.isLogin()) {
			TextView tv = (TextView) findViewById(R.id.learning_report_user);
			UserInfo u = UserDataConfig.getUser();
			tv.setText(String.format("姓名：%s  \n性别：%s    年龄：%s    ",
					u.getUserName(), u.getMemberGenderDisplayString(),
					u.getAge()));
			loadLearningReport();
		} else {
			findViewById(R.id.learning_report_container)
					.setVisibility(View.GONE);
			findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
		}
	}

	private void loadLearningReport() {
		IkidsTVBIApi.learningReport(this, UserDataConfig.getUser()
				.getMemberId(), new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object content) {
				try {
					Gson g = new Gson();
					// The content is cast to a JSON array string; a failed cast or malformed JSON
					// is caught and logged, which leaves the list without an adapter.
					reports = g.fromJson((String) content,
							LearningReport[].class);
					// A null or empty result leaves the list without an adapter, so no rows
					// appear.
					if (reports != null && reports.length > 0) {
						initData(reports);
					}
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}
		});
	}

	/**
	 * The parameter is the same array as the reports field that the adapter reads.
	 */
	private void initData(final LearningReport[] reports) {
		ListView lv = (ListView) findViewById(R.id.learning_report_list);
		lv.setAdapter(new MyAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(LearningReportListActivity.this,
						LearningReportDetailActivity.class);
				// Passed under the "report" key that the detail screen reads back; position
				// indexes the same array the adapter shows.
				it.putExtra("report", reports[position]);
				startActivity(it);
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		class ViewHolder {

			public ViewHolder() {

			}

			TextView textView;
		}

		@Override
		public int getCount() {
			// Reports zero rows while no reports have been parsed yet.
			return reports == null ? 0 : reports.length;
		}

		@Override
		public Object getItem(int position) {
			return reports[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches the text view only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						LearningReportListActivity.this).inflate(
						R.layout.learning_report_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.learning_report_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LearningReport item = reports[position];
			// Each row shows only the report's year and month.
			viewHolder.textView.setText(item.year + "年" + item.month + "月");
			return convertView;
		}
	}
}
