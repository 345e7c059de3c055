/*
 * Callback contract passing a list view's scroll state changes to an implementer.
 */
package vn.com.cyretro.misahrm.employee;

import android.widget.AbsListView;

public interface HRMAdapterSrcollListener {
	public abstract void onScrollStateChanged(AbsListView view,
			int scrollState);
}
