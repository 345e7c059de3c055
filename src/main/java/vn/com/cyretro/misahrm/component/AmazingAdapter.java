/*
 * Lets a subclass supply rows, section headers and section lookup, while this class works out when
 * a header shows. The final getView gets the row from the subclass, then tells it whether to show
 * the header: only when the row is where its section begins. The adapter is also its list's scroll
 * listener. Each scroll hands the first visible row to AmazingListView, and scroll-state changes
 * go on to the listener set by setAdapterScroll, if there is one.
 */
package vn.com.cyretro.misahrm.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import vn.com.cyretro.misahrm.employee.HRMAdapterSrcollListener;

/**
 * A list adapter in sections: each row shows its section's header when it is the section's first
 * row, and AmazingListView pins the header of the top row's section.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private HRMAdapterSrcollListener _scrollListener;

	public void setAdapterScroll(HRMAdapterSrcollListener listener) {
		this._scrollListener = listener;
	}

	/**
	 * Pushed up when the row below the given one starts the next section.
	 */
	public int getPinnedHeaderState(int position) {
		// A negative position or an empty list leaves no header to pin.
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		// Example: sections start at rows 0 and 5. Row 4 is followed by the next section's first
		// row, so its header is pushed up; row 3 keeps it fully visible.
		if (nextSectionPosition == position + 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		// True only on a section's first row, e.g. row 5 when a section starts there.
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (_scrollListener != null) {
			_scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
