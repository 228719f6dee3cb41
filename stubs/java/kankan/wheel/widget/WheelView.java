// Stand-in for the android-wheel library (kankan.wheel, not served by any registry): shows the
// visible items around the current one, the current one on the foreground drawable; a tap on an
// item makes it current.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	/** Every row, an empty slot too, has this height, so the current item is in the middle. */
	private static final int ITEM_HEIGHT_DP = 40;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private int foregroundResource;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foregroundResource = resource;
		rebuild();
	}

	/** The shadows fade from the top and bottom edges towards the middle. */
	public void setShadowColor(int start, int middle, int end) {
		setForeground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { start, middle, end, end, middle, start }));
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			rebuild();
		}
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int height = Math.round(ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		for (int i = currentItem - visibleItems / 2; i < currentItem - visibleItems / 2 + visibleItems; i++) {
			View item = adapter.getItem(i, null, this);
			if (item == null) {
				item = new View(getContext());
			} else {
				final int index = i;
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
				if (i == currentItem && foregroundResource != 0) {
					item.setBackgroundResource(foregroundResource);
					// the library's centre drawable is a see-through highlight: the text stays readable
					item.getBackground().mutate().setAlpha(0x50);
				}
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}
	}
}
