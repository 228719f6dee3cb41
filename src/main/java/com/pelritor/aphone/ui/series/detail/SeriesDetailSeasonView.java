/*
 * Shows a focusable popup under an anchor view that lists one row per season and reports the
 * chosen row index to a listener. The constructor builds the popup, list and labels once. show()
 * records the current season and positions the popup. The adapter is an inner class that reads the
 * outer currentSeason field, so the highlighted row follows whatever show() last stored. With a
 * null or empty season list the constructor stops before creating the window or adapter, and
 * show() returns on the same test.
 */
package com.pelritor.aphone.ui.series.detail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.UnitConverter;
import com.pelritor.aphone.common.api.cms.bean.Season;
import com.ralnozo.aphone.R;

import java.util.List;

public class SeriesDetailSeasonView {

    private Activity context;
    private List<Season> listSeason;

    private PopupWindow window;

    private MyAdapter adapter;

    /**
     * Row index of the season being shown, not its season number; the click handler and the
     * adapter highlight both compare against it.
     */
    private int currentSeason;

    private OnSeasonSelectedListener listener;

    public SeriesDetailSeasonView(Activity context, List<Season> listSeason) {
        this.context = context;
        this.listSeason = listSeason;
        if (listSeason == null || listSeason.isEmpty()) {
            return;
        }

        // The width and height are fixed in dp (150 by 120), so longer lists scroll inside the
        // popup.
        window = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.series_detail_season, null);
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(UnitConverter.dip2px(context, 150));
        window.setHeight(UnitConverter.dip2px(context, 120));
        // Focusable lets the popup take key events and be dismissed by touching outside it.
        window.setFocusable(true);

        String[] data = new String[listSeason.size()];
        for (int i = 0; i < listSeason.size(); ++i) {
            // Label index i matches listSeason index i, so the list position can be passed
            // straight to the listener. For example, seasons numbered 1, 2 and 3 give rows 0 to 2,
            // and picking the third row reports 2.
            data[i] = String.format("第%s季", listSeason.get(i).getnSeason());
        }

        ListView lv = (ListView) view.findViewById(R.id.series_detail_season_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already current row neither notifies the listener nor dismisses the
                // popup.
                if (position == currentSeason) {
                    return;
                }
                if (listener != null) {
                    listener.onSeasonSelected(position);
                }
                window.dismiss();
            }
        });
        adapter = new MyAdapter(data);
        lv.setAdapter(adapter);
    }

    public void setOnSeasonSelectedListener(OnSeasonSelectedListener listener) {
        this.listener = listener;
    }

    public void show(int currentSeason, View v) {
        if (listSeason == null || listSeason.isEmpty()) {
            return;
        }
        this.currentSeason = currentSeason;
        // The highlight in getView depends on currentSeason, which was just changed, so the
        // visible rows are redrawn.
        adapter.notifyDataSetChanged();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // getLocationInWindow gives window coordinates, and adding the anchor's height puts the
        // popup's top-left corner at the anchor's bottom-left corner.
        window.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
                location[0], location[1] + v.getHeight());
    }

    private class MyAdapter extends BaseAdapter {

        private String[] data;

        LayoutInflater inflater = LayoutInflater.from(context);

        public MyAdapter(String[] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.series_detail_season_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.series_detail_season_item_text);
            // The current season's row gets the highlight colour, the others none.
            if (currentSeason != position) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                convertView.setBackgroundColor(0xFFAAE1DE);
            }
            textView.setText(data[position]);
            return convertView;
        }
    }

    public interface OnSeasonSelectedListener {
        void onSeasonSelected(int position);
    }
}
