package vn.com.cyretro.misahrm;

import android.app.Application;
import android.content.Context;

import vn.com.cyretro.misahrm.model.HRMDataController;

/**
 * Gives the whole app its context, and points the database path at this app's own database folder.
 */
public class HRMApplication extends Application {
	private static HRMApplication _instance;

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		HRMDataController.DB_PATH = getDatabasePath("misahrm").getParent() + "/";
	}

	public static Context getHRMApplicationContext() {
		return _instance;
	}
}
