/*
 * Holds the logged-in user's info, the service address and a cached list of all employees in one
 * shared instance, whose first creation reads every employee from the database. Each load bumps a
 * version counter so readers can tell the list has changed.
 */
package vn.com.cyretro.misahrm.lib;

import java.util.ArrayList;

import vn.com.cyretro.misahrm.model.Employee;
import vn.com.cyretro.misahrm.model.HRMDataController;

public class HRMSession {
	private static HRMSession uniqueSession;
	private HRMUserInfo mUserInfo;
	private String mHrmUri;
	private ArrayList<Employee> mAllEmployee;
	/**
	 * Static, so a new session after resetSession goes on counting from the old one's value.
	 */
	private static int mVersionData = 0;
	
	private HRMSession() {
		
	}
	public static HRMSession getSingleton() {		
		if(uniqueSession == null) {
			uniqueSession = new HRMSession();	
			uniqueSession.getAllEmployeeFromDB();
		}
		return uniqueSession;		
	}
	
	/**
	 * Drops the shared instance, so the next getSingleton builds a new one and reloads employees;
	 * this object's own fields are cleared too.
	 */
	public void resetSession() {
		this.mUserInfo = null;
		this.mHrmUri = null;
		uniqueSession = null;
		this.mAllEmployee = null;
	}
	
	public void getAllEmployeeFromDB() {
		HRMDataController hrmDataController = new HRMDataController();
		mAllEmployee = hrmDataController.getAllEmployee();
		mVersionData++;
	}
	
	public HRMUserInfo getUserInfo() {
		return this.mUserInfo;
	}

	public void setUserInfo(HRMUserInfo mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public String getHrmUri() {
		return this.mHrmUri;
	}

	public void setHrmUri(String mHrmUri) {
		this.mHrmUri = mHrmUri;
	}

	public synchronized ArrayList<Employee> getmAllEmployee() {
		return this.mAllEmployee;
	}
	public synchronized int getVersionData(){
		return mVersionData;
	}
}
