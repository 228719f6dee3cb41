/*
 * Robolectric test that the series list loads two series from the stub server, shows a status
 * badge only on the first, and opens the detail screen with the clicked series id. Rows are built
 * with getView directly, so these checks don't depend on layout.
 */
package com.pelritor.aphone.ui.series;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritor.aphone.TestSupport;
import com.pelritor.aphone.ui.series.detail.SeriesDetailActivity;
import com.ralnozo.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesListActivityTest {

	@Test
	public void seriesAreListedWithTheirBadgeAndOpenTheDetail() {
		TestSupport.startServer();
		SeriesListActivity activity = Robolectric.buildActivity(SeriesListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.series_list);
		TestSupport.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("小小探险家", ((TextView) first.findViewById(R.id.series_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.series_status).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.series_status).getVisibility());

		// Position 1 is the second series, whose id is 2.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SeriesDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("series_id"));
	}
}
