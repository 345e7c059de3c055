/*
 * Shows the cached service address, user name and version details, and offers logout, data sync
 * and an about page. The logout and sync buttons only open confirmation dialogs through
 * showDialog, and the dialogs' OK buttons call the logout or sync routines. Both routines rebuild
 * the local database with one retry. Logout moves to the login screen only if that rebuild
 * succeeds. Sync runs on a background task that downloads organisation units and employees before
 * wiping local data, then records the outcome in the shared cache.
 */
package vn.com.cyretro.misahrm.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.core4j.Enumerable;

import vn.com.cyretro.misahrm.HRMBaseActivity;
import vn.com.cyretro.misahrm.HRMLoginActivity;
import vn.com.cyretro.misahrm.R;
import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.lib.HRMSession;
import vn.com.cyretro.misahrm.lib.HRMUtil;
import vn.com.cyretro.misahrm.model.Employee;
import vn.com.cyretro.misahrm.model.HRMDataController;
import vn.com.cyretro.misahrm.model.HRMServiceController;
import vn.com.cyretro.misahrm.model.OrganizationUnit;

public class SettingActivity extends HRMBaseActivity{

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so each must stay distinct.
	 */
	private final static int SYNC_DIALOG = 0;
	private final static int LOGOUT_DIALOG = 1;
	private final static int NO_NETWORK_DIALOG = 2;

	private TextView tvURL;
	private TextView tvUserName;
	private TextView tvVersionDate;
	private TextView tvVersion;
	private HRMCache _hrmCache;
	private HRMSession _hrmSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		tvURL = (TextView)findViewById(R.id.tv_url);
		tvUserName = (TextView)findViewById(R.id.tv_username);
		tvVersionDate = (TextView)findViewById(R.id.tv_version_date);
		tvVersion = (TextView)findViewById(R.id.tv_version);

		_hrmSession = HRMSession.getSingleton();
		_hrmCache = HRMCache.getSingleton();
		// Must follow the view lookups and the cache assignment, since it writes into those views
		// from _hrmCache.
		_bindingData();
	}

	/**
	 * Each missing key gives an empty string. The URL is the service prefix, the company code, a
	 * dot, then the service address, so code abc and address x.com show as prefix followed by
	 * abc.x.com.
	 */
	private void _bindingData() {
		// Binding URL.
		tvURL.setText(HRMServiceController.SERVICE_PREFIX
				+_hrmCache.getString(HRMCache.COMPANY_CODE, "")+"."
				+_hrmCache.getString(HRMCache.SERVICE_URI, ""));
		// Binding Username.
		tvUserName.setText(_hrmCache.getString(HRMCache.USER_NAME, ""));
		// Binding Version date.
		tvVersionDate.setText(_hrmCache.getString(HRMCache.VERSION_DATE, ""));
		// Binding Version.
		tvVersion.setText(_hrmCache.getString(HRMCache.VERSION_NUMBER, ""));
	}

	/**
	 * Builds the dialog for an id on its first request, using the parent activity as the builder's
	 * context. Any id other than the three constants returns null.
	 */
	@Override
	 protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent())
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.app_name);
		
		switch(id) {
		case SYNC_DIALOG:
			dlg = 
				builder
					.setMessage(R.string.message_sync_data)
					.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The background sync starts only after the user confirms here.
								_syncData();
							}
						}
					)
					.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
							}
						}
					)
					.create();
		break;
		case LOGOUT_DIALOG:
			dlg = 
				builder
					.setMessage(R.string.message_loutout)
					.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked OK */
								_logout();
							}
						}
					)
					.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
							}
						}
					)
					.create();
			break;
		case NO_NETWORK_DIALOG:
			dlg = 
				builder
					.setMessage(R.string.message_no_network)
					.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create ();
		break;
		}
		return dlg;
	}

	public void onLogoutClick(View v) {
		// Only asks for confirmation; the actual logout runs from the dialog's OK button.
		showDialog(LOGOUT_DIALOG);
	}

	/**
	 * Rebuilds the database with one retry. If both attempts fail it returns early, leaving cache
	 * and session as they were and staying on this screen.
	 */
	private void _logout() {
		boolean result = _resetDatabase();
		if (!result) {
			result = _resetDatabase();
		}
		
		if (!result) { //Check reset database
			return ;
		}
		// Cache and session are cleared only after a successful rebuild. The login screen then
		// starts, and finish removes this activity.
		_hrmCache.clearCache();
		_hrmSession.resetSession();
		Intent i = new Intent(getApplication(), HRMLoginActivity.class);		
		startActivity(i);		
		finish();
	}

	/**Reset database*/
	private boolean _resetDatabase() {
		// Deletes, then recreates the database. Returns false if the delete fails or if creation
		// returns false or throws, so callers can retry.
		HRMDataController dataController = new HRMDataController();
		boolean result =  dataController.deleteDatabase();
		if(result) {
			try {
				result = dataController.createDataBase();
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public void onSyncClick(View v) {

		// Without a network only an informational dialog appears; the sync confirmation is offered
		// only when a network is found.
		if (!HRMUtil.checkNetwork()) {
			showDialog(NO_NETWORK_DIALOG);
		} else {
			showDialog(SYNC_DIALOG);
		}
		
		
	}

	private void _syncData() {
		SyncDataTask task = new SyncDataTask();
		// A new task is made on each call because an AsyncTask instance can execute only once.
		task.execute();
	}

	/**
	 * Yields true when fetched data was stored and false when local data was wiped but storing
	 * failed. It yields null when both resets fail or the download throws.
	 */
	private class SyncDataTask extends AsyncTask<Void, Void, Boolean> {

		Exception _exception;
		ProgressDialog _dialog;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work and dismissed in onPostExecute,
			// using the parent activity as context like the dialogs.
			_dialog = ProgressDialog.show(getParent(),
							null,
							getResources().getString(R.string.sync_data) + "...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Set once the database has been rebuilt, so a later exception reports false instead
			// of null.
			boolean wiped = false;
			try {
				HRMServiceController _serviceController = new HRMServiceController(HRMCache.getSingleton());
				// The whole download comes first: local data is wiped only after it has arrived.
				Enumerable<OrganizationUnit> _orgUnits = Enumerable.create(_serviceController.getOrgUnit(0).toList());
				Enumerable<Employee> _employees = Enumerable.create(_serviceController.getEmployee().toList());
				boolean reset = _resetDatabase();
				if (!reset) {
					reset = _resetDatabase();
				}
				// If both resets fail, nothing is stored and nothing is shown.
				if (!reset) {
					return null;
				}
				wiped = true;
				HRMDataController _hrmDataController = new HRMDataController();
				// Writes the fetched units and employees into the fresh database, retrying once
				// with the same lists if the first attempt reports failure.
				boolean result =  _hrmDataController.initData(_orgUnits, _employees);
				if (!result) {
					result =  _hrmDataController.initData(_orgUnits, _employees);
				}
				// On failure the session is not reloaded from the database.
				if (result) {
					// Load data into hrmSession.
					HRMSession.getSingleton().getAllEmployeeFromDB();
				}
				return result;
			} catch (Exception e) {
				// A failure in storing ends as false; one in fetching keeps the stored data as it was.
				_exception = e;
				e.printStackTrace();
			}
			return wiped ? false : null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before the result is recorded; this runs on the UI thread. null: the stored
			// data was not touched.
			_dialog.dismiss();
			if (result != null) {
				_syncDataFinished(result);
			}
		}
	}

	/**
	 * Commits the outcome under SAVE_DATA_SUCCESS, so false records that local data was wiped
	 * without new data being stored. Only a success shows the toast.
	 */
	private void _syncDataFinished(boolean result) {
		_hrmCache.putBoolean(HRMCache.SAVE_DATA_SUCCESS, result);
		_hrmCache.commit();
		if (result) {
			Toast.makeText(this, R.string.message_newdata, Toast.LENGTH_SHORT)
				.show();
		}
	}
	
	public void onAboutClick(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		// Opens the about page inside the tab group under SETTING_ABOUT_TAG rather than as a
		// standalone activity.
		mTabGroup.startChildActivity(HRMConstant.SETTING_ABOUT_TAG, intent);
	}
}
