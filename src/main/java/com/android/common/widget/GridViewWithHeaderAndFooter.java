package com.android.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header and footer rows that span all columns. Each header or footer takes a
 * whole row: its first cell holds the view stretched to the grid's width, the other cells are
 * empty and as high as the first. Item positions given to the adapter and to the item click listener count the caller's
 * items only.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private ArrayList<FixedView> mHeaders = new ArrayList<FixedView>();
	private ArrayList<FixedView> mFooters = new ArrayList<FixedView>();
	// set from the numColumns attribute by GridView's constructor, so it has no initialiser
	private int mRequestedColumns;
	private ListAdapter mAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view is wrapped in a FixedView. data is what getItem returns for the row's first cell,
	 * and isSelectable decides whether that cell is enabled.
	 */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaders.add(new FixedView(v, data, isSelectable));
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(new FixedView(v, data, isSelectable));
	}

	@Override
	public void setNumColumns(int numColumns) {
		// columns() uses this count whenever it is positive, and falls back to the grid's own
		// count otherwise.
		mRequestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// The caller's adapter is kept for position arithmetic. The grid sees only the wrapper
		// that adds the header, footer and filler cells. A null adapter stays null.
		super.setAdapter(adapter == null ? null : new WrapAdapter());
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid position to item position: subtract the header cells. For example, with 2
				// headers and 3 columns, grid position 7 is item 1. Header, footer and filler
				// cells fall outside 0..count-1 and are not reported.
				int p = position - mHeaders.size() * columns();
				if (p >= 0 && p < mAdapter.getCount()) {
					listener.onItemClick(parent, view, p, id);
				}
			}
		});
	}

	/**
	 * Never less than 1, so the divisions and remainders below cannot divide by zero.
	 */
	private int columns() {
		if (mRequestedColumns > 0) {
			return mRequestedColumns;
		}
		return getNumColumns() > 0 ? getNumColumns() : 1;
	}

	private class FixedView extends FrameLayout {
		Object data;
		boolean selectable;

		FixedView(View v, Object data, boolean selectable) {
			super(v.getContext());
			this.data = data;
			this.selectable = selectable;
			if (v.getLayoutParams() == null) {
				// Without layout params, the view takes the full width and only the height its
				// content needs.
				addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				addView(v);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// as wide as the grid; height as the content needs, so a grid inside shows all its rows
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			// Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec, so packing it does
			// not spill into the mode bits.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	/** An empty cell, as high as its row's first cell (GridView takes a row's height from its last cell). */
	private static class FillView extends View {
		private View first;

		FillView(Context context, View first) {
			super(context);
			this.first = first;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the first cell's measured height, so the first cell must be measured before its
			// fillers. It is 0 when no first cell is known.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), first == null ? 0 : first.getMeasuredHeight());
		}
	}

	private class WrapAdapter implements ListAdapter {
		private View mRowFirst;

		private int headerCells() {
			return mHeaders.size() * columns();
		}

		/** Cells of the items, the last row filled up with empty cells. */
		private int itemCells() {
			int n = mAdapter.getCount();
			// Rounds the item count up to whole rows. For example, 7 items in 3 columns give 9
			// cells, the last two empty.
			return (n + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + mFooters.size() * columns();
		}

		/** The header or footer whose row holds this position, or null for an item cell. */
		private FixedView fixedAt(int position) {
			if (position < headerCells()) {
				return mHeaders.get(position / columns());
			}
			int f = position - headerCells() - itemCells();
			// Positions past the item cells belong to footers. For example, with 1 header, 7 items
			// and 3 columns, position 12 gives f 0, the first footer.
			return f >= 0 ? mFooters.get(f / columns()) : null;
		}

		private int itemAt(int position) {
			int p = position - headerCells();
			// -1 for header and footer cells and for the fillers that end the last item row.
			return p >= 0 && p < mAdapter.getCount() ? p : -1;
		}

		@Override
		public Object getItem(int position) {
			FixedView fixed = fixedAt(position);
			if (fixed != null) {
				// Only a row's first cell carries the data. Its other cells give null.
				return position % columns() == 0 ? fixed.data : null;
			}
			int p = itemAt(position);
			return p < 0 ? null : mAdapter.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = itemAt(position);
			return p < 0 ? -1 : mAdapter.getItemId(p);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FixedView fixed = fixedAt(position);
			if (fixed != null) {
				// The first cell returns the same FixedView on every call, so it is never
				// recycled.
				return position % columns() == 0 ? fixed : new FillView(parent.getContext(), fixed);
			}
			int p = itemAt(position);
			if (p < 0) {
				// fills the last item row (GridView makes a row's cells from left to right)
				return new FillView(parent.getContext(), mRowFirst);
			}
			View view = mAdapter.getView(p, convertView, parent);
			if (p % columns() == 0) {
				// Remembers the first view of each item row, so the fillers after the last item
				// can match its height.
				mRowFirst = view;
			}
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			int p = itemAt(position);
			// headers, footers and empty cells are never recycled
			return p < 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(p);
		}

		@Override
		public int getViewTypeCount() {
			// Ignored cells are not counted among the view types, so the caller's count stands
			// unchanged.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Always false because filler cells are never enabled, so the grid must ask isEnabled
			// for each position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			FixedView fixed = fixedAt(position);
			if (fixed != null) {
				return fixed.selectable && position % columns() == 0;
			}
			int p = itemAt(position);
			return p >= 0 && mAdapter.isEnabled(p);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the caller's adapter, so its change notices make the grid recount
			// headers and footers as well.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
