/*
 * Loads every org unit from the local database once in onCreate and lists each by name. A tap
 * stores the unit's MISA code in the shared cache and then makes a fresh employee screen the root
 * of the employee tab.
 */
package vn.com.cyretro.misahrm.employee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.cyretro.misahrm.HRMBaseListActivity;
import vn.com.cyretro.misahrm.R;
import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.model.HRMDataController;
import vn.com.cyretro.misahrm.model.OrganizationUnit;

/**
 * Lists the org units; picking one shows that unit's employees in the employee tab.
 */
public class DepartmentActivity extends HRMBaseListActivity {
	private ArrayList<OrganizationUnit> _orgUnits;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department);

		// The same list backs the adapter and onListItemClick, so a tapped position maps straight
		// to its unit.
		_orgUnits = new HRMDataController().getAllOrgUnit();
		setListAdapter(new ArrayAdapter<OrganizationUnit>(this, R.layout.hrm_list_item, _orgUnits) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are inflated only when no recycled view is given; the name is set on
					// every call, so a reused row never shows a stale unit.
					convertView = View.inflate(getContext(), R.layout.hrm_list_item, null);
				}
				((TextView) convertView.findViewById(R.id.list_item_name)).setText(getItem(position)
						.getOrganizationUnitName());
				return convertView;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The code is committed before the employee tab is rebuilt, so it is already stored when
		// the new screen is created.
		HRMCache.getSingleton().putString(HRMCache.SELECTED_MISA_CODE, _orgUnits.get(position).getMISACode())
				.commit();
		mTabGroup.setRootActivity(HRMConstant.EMPLOYEE_TAG, new Intent(this, EmployeeActivity.class));
	}
}
