/*
 * Settings screen that lists a fixed set of entries below a header row, where tapping an entry
 * starts the activity stored with it. initData builds the item list before initView attaches the
 * header and the adapter, which reads that list. The header sits at list position 0 and is
 * registered with null data. onItemClick uses that null to tell the header apart and sends it to
 * login or to the profile, depending on the login state. onResume refreshes the header so it
 * reflects login changes made on other screens.
 */
package com.pelritor.aphone.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.pelritor.aphone.ui.settings.aboutus.AboutUsActivity;
import com.pelritor.aphone.ui.settings.feedback.FeedbackActivity;
import com.pelritor.aphone.ui.settings.learningreport.LearningReportListActivity;
import com.pelritor.aphone.ui.settings.parentalcontrol.ParentalControlValidateActivity;
import com.pelritor.aphone.ui.settings.user.login.LoginActivity;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.ralnozo.aphone.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends UmengBaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SettingsHeaderView headerView;


    /**
     * Built once in initData; the adapter indexes it directly by adapter position.
     */
    private List<SettingsItem> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initData();
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.settings_list);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        addListHeader();
        listView.setAdapter(new MyAdapter());
        listView.setOnItemClickListener(this);
    }

    private void addListHeader() {
        headerView = (SettingsHeaderView) LayoutInflater.from(this)
                .inflate(R.layout.settings_header, null);
        // Passing null as the header's data is what makes getItemAtPosition return null for it in
        // onItemClick, while true keeps the header clickable.
        listView.addHeaderView(headerView, null, true);
    }

    /**
     * Four entries in display order. Each holds an icon, a primary label and a second "_en" label,
     * plus a prebuilt explicit Intent for its target activity.
     */
    private void initData() {
        list = new ArrayList<SettingsItem>();
        SettingsItem item;

        item = new SettingsItem();
        item.iconResId = R.drawable.settings_parentalcontrol;
        item.textResId = R.string.set_watch_timing_font;
        item.textEnResId=R.string.set_watch_timing_font_en;
        item.intent = new Intent(this, ParentalControlValidateActivity.class);
        list.add(item);

        item = new SettingsItem();
        item.iconResId = R.drawable.settings_learningreport;
        item.textResId = R.string.set_study_report_font;
        item.textEnResId=R.string.set_study_report_font_en;
        item.intent = new Intent(this, LearningReportListActivity.class);
        list.add(item);

        item = new SettingsItem();
        item.iconResId = R.drawable.settings_feedback;
        item.textResId = R.string.set_question_callback_font;
        item.textEnResId=R.string.set_question_callback_font_en;
        item.intent = new Intent(this, FeedbackActivity.class);
        list.add(item);

        item = new SettingsItem();
        item.iconResId = R.drawable.settings_aboutus;
        item.textResId = R.string.set_about_me_font;
        item.textEnResId=R.string.set_about_me_font_en;
        item.intent = new Intent(this, AboutUsActivity.class);
        list.add(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (headerView != null) {
            // The header may still be null if onCreate failed before addListHeader; otherwise this
            // updates the name, level and avatar for the current login state.
            headerView.onActivityResume();
        }
    }

    @Override
    public void onBackPressed() {
        // When hosted inside a parent activity, back is handed to the parent so the parent's own
        // back handling runs instead of only this child finishing.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header offset. List position 0 gives the header's
        // null data, and positions 1 to 4 give list items 0 to 3.
        SettingsItem item = (SettingsItem) listView.getItemAtPosition(position);
        if (item == null) {
            Intent intent;
            if (!UserDataConfig.isLogin()) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, UserProfileActivity.class);
            }
            startActivity(intent);
        } else {
            // Every item Intent was built with this activity as context in initData, so the same
            // Intent object is reused on each tap.
            startActivity(item.intent);
        }
    }

    /**
     * Plain holder for one row; the resource ids are set directly from initData and must point at
     * real drawable and string resources.
     */
    public class SettingsItem {
        public int iconResId;
        public int textResId;
        public int textEnResId;
        public Intent intent;
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingsActivity.this)
                        .inflate(R.layout.settings_item, parent, false);
                vh = new ViewHolder();
                vh.imageView = (ImageView) convertView.findViewById(R.id.settings_item_icon);
                vh.textView = (TextView) convertView.findViewById(R.id.settings_item_text);
                vh.enTextView=(TextView) convertView.findViewById(R.id.settings_item_text_en);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            SettingsItem item = list.get(position);
            vh.imageView.setImageResource(item.iconResId);
            vh.textView.setText(item.textResId);
            vh.enTextView.setText(item.textEnResId);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;
            TextView enTextView;
        }
    }
}
