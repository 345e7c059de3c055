/*
 * Main screen, a TabActivity with five tabs, each backed by its own tab-group activity. Clicks on
 * the custom tab bar items switch the shown tab by the item's tag and move the selected state
 * between items. The activity also holds a list of employee photos, handed out through
 * getEmpPhotos, which is saved to the local database and emptied when the activity stops.
 */
package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

import vn.com.cyretro.misahrm.component.HRMTabBarItem;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.model.EmployeePhoto;
import vn.com.cyretro.misahrm.model.HRMDataController;

public class HRMMainActivity extends TabActivity  {
	
	private TabHost mTabHost;
    private HRMTabBarItem mCurrentTab;
    private HRMTabBarItem _employeeTab;
    /**
     * Collects photos added by callers of getEmpPhotos until onStop saves them.
     */
    private ArrayList<EmployeePhoto> _empPhotos;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hrmmain);

		_empPhotos = new ArrayList<EmployeePhoto>();
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);		
		_employeeTab = (HRMTabBarItem) findViewById(R.id.employeeTab);
		
		_setUpTab();
	}

	@Override
	protected void onStop() {
		// If saving throws, clear is never reached, so the photos are kept and saving is tried
		// again on the next onStop.
		if (_empPhotos.size() > 0) {
			try {
				HRMDataController _hrmDataController = new HRMDataController();
				_hrmDataController.insertEmployeePhoto(_empPhotos);		
				_empPhotos.clear();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.onStop();
	}

	/**
	 * SetUp TabGroup
	 */
	private void _setUpTab() {
		// Each tab has an empty indicator; tabs are switched by tag from the tab bar items rather
		// than by the built-in indicators.
		mTabHost.addTab(mTabHost.newTabSpec(HRMConstant.EMPLOYEE_TAG).setIndicator("")
				.setContent(new Intent(this, EmployeeTabGroup.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(HRMConstant.BIRTHDAY_TAG).setIndicator("")
				.setContent(new Intent(this, BirthdayTabGroup.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(HRMConstant.ESS_TAG).setIndicator("")
				.setContent(new Intent(this, ESSTabGroup.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(HRMConstant.REPORT_TAG).setIndicator("")
				.setContent(new Intent(this, ReportTabGroup.class)));
		
		mTabHost.addTab(mTabHost.newTabSpec(HRMConstant.SETTING_TAG).setIndicator("")
				.setContent(new Intent(this, SettingTabGroup.class)));
		
		mTabHost.setCurrentTabByTag(HRMConstant.EMPLOYEE_TAG);		
		
		// The employee tab starts current, so it gets the highlighted icon at once.
		if (_employeeTab != null) {
			_employeeTab.setIconSourceID(R.drawable.ic_contact_on);
		}
	}

	/**
	 * Returns the activity's own list rather than a copy, so items callers add are the ones onStop
	 * writes out.
	 */
	public synchronized ArrayList<EmployeePhoto> getEmpPhotos() {
		return _empPhotos;
	}
	
	/**
	 * Bắt sự kiện OnClick của các Tab
	 * @param view
	 */
	public void onTabBarItemClick(View view) {
		
		HRMTabBarItem _tabBar = (HRMTabBarItem) view;
		
		// The employee tab's icon is swapped here by hand, on top of the selected state handled
		// below.
		if (_tabBar != _employeeTab) {
			_employeeTab.setIconSourceID(R.drawable.ic_contact);
		} else {
			_employeeTab.setIconSourceID(R.drawable.ic_contact_on);	
		}
		
		// A repeat click on the current item changes nothing; mCurrentTab is null until the first
		// click, so there is nothing to deselect then.
		if (_tabBar != mCurrentTab) {
			_tabBar.setSelected(true);
			// The item's tag must equal one of the tab spec tags added in _setUpTab.
			mTabHost.setCurrentTabByTag((String) _tabBar.getTag());
			if (mCurrentTab != null) {
				mCurrentTab.setSelected(false);	
			}
		}
		
		mCurrentTab = _tabBar;
	}
	
	@Override
	public void finishFromChild(Activity child) {
		super.finishFromChild(child);
		// When a child tab activity finishes, the whole main screen closes with it.
		finish();
	}
}
