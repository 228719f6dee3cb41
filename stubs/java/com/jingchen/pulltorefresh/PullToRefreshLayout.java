// Stand-in for the jingchen pull-to-refresh library (com.jingchen.pulltorefresh): the layout that
// holds a pullable list, runs the refresh listener on autoRefresh() and the load-more listener
// when its list reaches the end; no pull gesture or header animation.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = true;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Starts a refresh as if the list had been pulled down. */
	public void autoRefresh() {
		if (!refreshEnabled || refreshing || listener == null) {
			return;
		}
		refreshing = true;
		listener.onRefresh(this);
	}

	/** Called by the pullable list when its last item is shown. */
	public void reachedEnd() {
		if (!loadMoreEnabled || refreshing || loadingMore || listener == null) {
			return;
		}
		loadingMore = true;
		listener.onLoadMore(this);
	}

	public void refreshFinish(int refreshResult) {
		// refreshResult is ignored here; the library shows success or failure in the header before
		// closing it.
		refreshing = false;
	}

	public void loadmoreFinish(int refreshResult) {
		loadingMore = false;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
	}
}
