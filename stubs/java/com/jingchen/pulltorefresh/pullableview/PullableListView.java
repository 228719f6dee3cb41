// Stand-in for the jingchen pull-to-refresh library (com.jingchen.pulltorefresh): a ListView that
// tells its PullToRefreshLayout when its last item is fully shown.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

public class PullableListView extends ListView {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True when the list has items and its last one is fully on screen. */
	public boolean canPullUp() {
		int count = getCount();
		if (count == 0 || getChildCount() == 0 || getLastVisiblePosition() != count - 1) {
			return false;
		}
		return getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	// AbsListView calls this after every layout and scroll of its items.
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (canPullUp() && getParent() instanceof PullToRefreshLayout) {
			post(new Runnable() {
				public void run() {
					if (canPullUp()) {
						((PullToRefreshLayout) getParent()).reachedEnd();
					}
				}
			});
		}
	}
}
