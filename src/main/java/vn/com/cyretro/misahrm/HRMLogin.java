/*
 * Signs a user in to the HRM service and, on success, loads first-time data and sets up the app
 * session. run() checks the network, then LoginTask calls the service controller's login off the
 * UI thread and hands the result to onLoginTaskFinished on the UI thread. Users with the ESS, HR
 * or HR_ESS role either go straight to initSession or, if the cache shows no earlier successful
 * data load, first run InitDataTask. The listener is told the outcome by run, onLoginTaskFinished
 * or onInitDataTaskFinished, and initFlag keeps it from being told before the data load ends.
 */
package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.core4j.Enumerable;
import org.odata4j.exceptions.ODataProducerException;

import vn.com.cyretro.misahrm.lib.HRMAlertDialog;
import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMSession;
import vn.com.cyretro.misahrm.lib.HRMUserInfo;
import vn.com.cyretro.misahrm.lib.HRMUserInfo.HRMUserRole;
import vn.com.cyretro.misahrm.lib.HRMUtil;
import vn.com.cyretro.misahrm.model.Employee;
import vn.com.cyretro.misahrm.model.HRMDataController;
import vn.com.cyretro.misahrm.model.HRMServiceController;
import vn.com.cyretro.misahrm.model.OrganizationUnit;
import vn.com.cyretro.misahrm.model.PermissionMobile;

public class HRMLogin {
	
	private Activity _parentActivity;
	private HRMCache _hrmCache;
	private String _serviceUri;
	private String _companyCode;
	private String _userName;
	private String _passWord;
	/**
	 * Kept between the login result and the end of InitDataTask, because onInitDataTaskFinished
	 * builds the session from it.
	 */
	PermissionMobile _permission;
	private HRMServiceController _serviceController;
			
	HRMLogInListener _logInListener;
	
	public HRMLogin(Activity parentActivity, HRMCache hrmCache, String serviceUri,
			String companyCode, String userName, String passWord, HRMLogInListener listener) {
		super();
		
		_parentActivity = parentActivity;
		_hrmCache = hrmCache;
		_serviceUri = serviceUri;
		_companyCode = companyCode;
		_userName = userName;
		_passWord = passWord;
		// One controller is built with the credentials and shared by both background tasks.
		_serviceController = new HRMServiceController(serviceUri, companyCode, userName, passWord);
		
		_logInListener = listener;
	}

	public void run() {
		if (HRMUtil.checkNetwork()) {
			LoginTask loginTask = new LoginTask();
			loginTask.execute();
		} else {
			AlertDialog dialog = new AlertDialog.Builder(_parentActivity)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name).setMessage(R.string.message_no_network)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();

			dialog.show();
			// The listener hears false at once; the dialog is shown without waiting for its OK
			// button.
			_logInListener.onLogInFinished(false);
		}
	}

	private void onLoginTaskFinished(PermissionMobile permission) {
		// A null result means login returned nothing or threw; any exception was already shown in
		// LoginTask.onPostExecute.
		boolean result = (permission != null);
		boolean initFlag = false;

		if (result) {
			_permission = permission;
			
			// Only these three roles may continue; any other role is passed to showAlert so the
			// user sees why it was refused.
			result = (_permission.getPermission() == HRMUserRole.ESS || _permission.getPermission() == HRMUserRole.HR || _permission.getPermission() == HRMUserRole.HR_ESS);
			
			//Check xem có phải tài khoản User khồng 
			if (result) {
				//Kiểm tra xem đã init data chưa
				if (!_hrmCache.getBoolean(HRMCache.SAVE_DATA_SUCCESS, false)) {
					// Defers the listener call to onInitDataTaskFinished, so the caller does not
					// move on before the data load finishes.
					initFlag = true;
					
					InitDataTask initDataTask = new InitDataTask();
					initDataTask.execute();
				} else {
					initSession(_permission);
				}
			} else {
				HRMAlertDialog.showAlert(_parentActivity, _permission.getPermission());
			}
		} else {
			HRMAlertDialog.showAlert(_parentActivity, HRMAlertDialog.INVALID_LOGIN_INFO);
		}
		
		if (!initFlag) {
			_logInListener.onLogInFinished(result);
		}
	}

	private void onInitDataTaskFinished(boolean result) {
		if (result) {
			SimpleDateFormat fdf = new SimpleDateFormat("dd-MM-yyyy");
			// Stored only after a successful load, as a day-month-year string with two-digit day
			// and month.
			_hrmCache.putString(HRMCache.VERSION_DATE, fdf.format(Calendar.getInstance().getTime()));
			
			// On failure initSession is skipped, so SAVE_DATA_SUCCESS stays false and the next
			// login runs InitDataTask again.
			initSession(_permission);
		}

		_logInListener.onLogInFinished(result);
	}

	private void initSession(PermissionMobile permission) {
		// Stores the address and credentials that HRMSplashActivity reads back for auto-login;
		// AUTO_LOG_IN turns that path on and SAVE_DATA_SUCCESS makes later logins skip
		// InitDataTask. All puts come before commit.
		_hrmCache.putString(HRMCache.SERVICE_URI, _serviceUri);	
		_hrmCache.putString(HRMCache.COMPANY_CODE, _companyCode);
		_hrmCache.putString(HRMCache.USER_NAME, _userName);
		_hrmCache.putString(HRMCache.PASS_WORD, _passWord);
		_hrmCache.putBoolean(HRMCache.AUTO_LOG_IN, true);
		_hrmCache.putBoolean(HRMCache.SAVE_DATA_SUCCESS, true);
		_hrmCache.putString(HRMCache.VERSION_NUMBER, "1.0");
		_hrmCache.commit();
		
		HRMUserInfo _hrmUserInfo = new HRMUserInfo(_companyCode, _userName, _passWord, 
				permission.getPermission(), permission.getMisaCodes());
		
		// The session singleton receives the user's role and codes and the service URI for the
		// rest of the app to use.
		HRMSession _hrmSession = HRMSession.getSingleton();
		_hrmSession.setUserInfo(_hrmUserInfo);
		_hrmSession.setHrmUri(_serviceUri);
	}

	public interface HRMLogInListener {
		void onLogInFinished(boolean result);
	}
	
	/**
	 * Loads org units and employees from the service into the local database
	 * 
	 */
	private class InitDataTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog _dialog;
		Exception _exception;

		@Override
		protected void onPreExecute() {
			_dialog = ProgressDialog.show(_parentActivity, null, HRMApplication.getHRMApplicationContext().getResources().getString(R.string.initalizing_data)
												+ "...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				Enumerable<OrganizationUnit> _orgUnits = _serviceController.getOrgUnit(0);

				Enumerable<Employee> _employees = _serviceController.getEmployee();

				HRMDataController _hrmDataController = new HRMDataController();
				// A false result gets one more attempt with the same fetched data; an exception in
				// either attempt ends in the catch below.
				result = _hrmDataController.initData(_orgUnits, _employees);
				if (!result) {
					result = _hrmDataController.initData(_orgUnits, _employees);
				}
			} catch (Exception ex) {
				// The exception is kept so onPostExecute can show it on the UI thread, where
				// dialogs may be created.
				result = false;
				_exception = ex;
				ex.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed before any error alert, and on both success and
			// failure.
			_dialog.dismiss();
			if (_exception != null) {
				HRMAlertDialog.ShowAlert(_parentActivity, _exception);
			}

			onInitDataTaskFinished(result);
		}
	}

	private class LoginTask extends
			AsyncTask<Void, Void, PermissionMobile> {
		private ProgressDialog _dialog;
		private Exception _exception;

		@Override
		protected void onPreExecute() {
			_dialog = ProgressDialog.show(_parentActivity, null, HRMApplication.getHRMApplicationContext().getResources().getString(R.string.authenticating_user)
					+ "...");
		}

		@Override
		protected PermissionMobile doInBackground(Void... params) {
			PermissionMobile result = null;
			try {
				result = _serviceController.login();
			} catch (ODataProducerException ex) {
				// Both handlers just record the exception and leave result null; other throwables
				// are not caught here.
				_exception = ex;
			} catch (RuntimeException ex) {
				_exception = ex;
			}

			return result;
		}

		@Override
		protected void onPostExecute(PermissionMobile result) {
			_dialog.dismiss();
			if (_exception != null) {
				HRMAlertDialog.ShowAlert(_parentActivity, _exception);
			}
			
			onLoginTaskFinished(result);
		}
	}
}
