/*
 * Shared integer and string constants: gender codes, progress ids, action names and tab tags.
 */
package vn.com.cyretro.misahrm.lib;

public class HRMConstant {
	/**
	 * Compared with the numeric gender column when the employee detail screen binds a row.
	 */
	public static final int MALE = 0;
	public static final int FEMALE = 1;
	
	public static final int LOG_IN_PROGRESS = 0;
	public static final int LOAD_DATA_PROGRESS = 1;
	
	public static final String SMS_ACTION = "sms";
	public static final String EMAIL_ACTION = "email";
	public static final String ACTION_ACTION = "action";
	public static final String CANCEL_ACTION = "cancel";
	
	/**
	 * Tags for screens and tabs; match them through these constants, as the values follow no
	 * single form (e.g. "Department" beside "birthdayTab").
	 */
	public static final String BIRTHDAY_TAG = "birthdayTab";
	public static final String EMPLOYEE_DETAIL_TAG = "employeeDetail";
	public static final String EMPLOYEE_TAG = "employeeTab";
	public static final String ESS_TAG = "essTab";
	public static final String DEPARTMENT_TAG = "Department";
	public static final String SETTING_TAG = "settingTab";
	public static final String SETTING_ABOUT_TAG = "Setting_About";
	public static final String REPORT_TAG = "reportTab";
}
