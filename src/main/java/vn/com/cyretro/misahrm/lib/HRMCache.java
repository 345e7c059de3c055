package vn.com.cyretro.misahrm.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import vn.com.cyretro.misahrm.HRMApplication;

/**
 * Process-wide wrapper around the default SharedPreferences, holding login settings and state
 * flags.
 */
public class HRMCache {
	public static final String VERSION_NUMBER = "version_number";
	public static final String VERSION_DATE = "version_date";
	public static final String PASS_WORD = "pass_word";
	public static final String USER_NAME = "user_name";
	public static final String COMPANY_CODE = "company_code";
	public static final String SERVICE_URI = "service_uri";
	public static final String AUTO_LOG_IN = "auto_log_in";
	public static final String SAVE_DATA_SUCCESS = "save_data_success";
	public static final String SELECTED_MISA_CODE = "selected_misa_code";
	
	/**
	 * Built on the first getSingleton call, which needs the application context to be available.
	 */
	private static HRMCache _hrmCache;	
	private SharedPreferences _sharedPreferences;
	/**
	 * One editor is shared by all callers. Puts stay staged until commit() or clearCache(), and
	 * reads do not see them before then.
	 */
	private SharedPreferences.Editor _editor;
	
	private HRMCache () {
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HRMApplication.getHRMApplicationContext());		
		this._editor = this._sharedPreferences.edit();
	}
	
	public static HRMCache getSingleton() {
		if(_hrmCache == null)
			_hrmCache = new HRMCache();
		return _hrmCache;
	}
	
	public boolean contains(String key) {
		return _sharedPreferences.contains(key);
	}
	
	public String getString(String key) {
		return _sharedPreferences.getString(key, null);
	}
	
	public String getString(String key, String defValue) {
		return _sharedPreferences.getString(key, defValue);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return _sharedPreferences.getBoolean(key, defValue);
	}
	
	/**
	 * Returns this so several puts can be chained before one commit.
	 */
	public HRMCache putString(String key, String value) {
		this._editor.putString(key, value);
		return this;	
	}
	
	public HRMCache putBoolean(String key, boolean value) {		
		this._editor.putBoolean(key, value);
		return this;
	}
	
	/**
	 * Removes the password and state flags but keeps user name, company code, service URI and
	 * version keys. The commit also writes any puts still staged.
	 */
	public void clearCache() {
		this._editor.remove(PASS_WORD);		
		this._editor.remove(AUTO_LOG_IN);
		this._editor.remove(SAVE_DATA_SUCCESS);
		this._editor.remove(SELECTED_MISA_CODE);
		this._editor.commit();
	}
	
	/**
	 * Writes synchronously; returns false if the write failed.
	 */
	public boolean commit() {
		return this._editor.commit();		
	}
}
