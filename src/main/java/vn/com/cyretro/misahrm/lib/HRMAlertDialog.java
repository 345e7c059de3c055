/*
 * Shows a one-button alert titled with the app name, either for a numeric status code mapped to a
 * message resource or for an exception's message.
 */
package vn.com.cyretro.misahrm.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import vn.com.cyretro.misahrm.R;

public class HRMAlertDialog {
	/**
	 * Status codes accepted by showAlert; each selects one message string.
	 */
	public static final int INVALID_LOGIN_INFO = 0;
	public static final int NOT_EXIST_COMPANY = 520;
	public static final int HRM_NOT_ALLOW = 521;
	public static final int LOCKED_OUT = 522;
	public static final int UN_ACTIVE = 523;
	public static final int INVALID_ACCOUNT = 524;
	public static final int NOT_HAS_PERMISSION = 525;

	public static void showAlert(Context context, int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					// Empty handler: the button only closes the dialog, as an AlertDialog button
					// does by default.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		// An id matching no case still shows the dialog, with no message.
		switch(id) {			
			case INVALID_LOGIN_INFO:
				builder.setMessage(R.string.invalid_login_info);			
				break;
			case NOT_EXIST_COMPANY:
				builder.setMessage(R.string.not_exist_company);								
				break;
			case HRM_NOT_ALLOW:
				builder.setMessage(R.string.hrm_not_allow);								
				break;
			case LOCKED_OUT:
				builder.setMessage(R.string.locked_out);								
				break;
			case UN_ACTIVE: 
				builder.setMessage(R.string.un_active);			
				break;
			case INVALID_ACCOUNT: 
				builder.setMessage(R.string.invalid_account);			
				break;
			case NOT_HAS_PERMISSION:
				builder.setMessage(R.string.not_has_permission);			
				break;
		}
		AlertDialog alert = builder.create();		
		alert.show();
	}

	/**
	 * Same dialog, with the message taken from the exception instead of a resource.
	 */
	public static void ShowAlert(Context context, Exception e) {
		AlertDialog alert = new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage(e.getMessage())
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();		
		alert.show();
	}
}
