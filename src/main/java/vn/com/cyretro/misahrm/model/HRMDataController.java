/*
 * Keeps a local SQLite copy of organization units and employee contacts. The database file is
 * first copied from the app's assets if it cannot be opened. It is then filled in one transaction
 * from the enumerables passed in, later given employee photos by ID, and read back as object lists
 * or a detail cursor. Each method that reads or writes rows opens its own read-write handle into
 * the shared field and closes it when done, except getEmployeeDetail, which leaves it open for the
 * returned cursor. The helper's schema hooks are empty, so the tables must already exist in the
 * copied file.
 */
package vn.com.cyretro.misahrm.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.core4j.Enumerable;
import org.odata4j.core.Guid;

import vn.com.cyretro.misahrm.HRMApplication;
import vn.com.cyretro.misahrm.lib.HRMUtil;

public class HRMDataController extends SQLiteOpenHelper {

	/**
	 * Table and column names; one string can sit under two constants, such as
	 * organizationUnitName, organizationUnitMapPath and versionDate, once for each table.
	 */
	public static final String tbl_organization_unit = "tbl_organization_unit";
	/**
	 * Used only as an alias: queries rename the code column to _id and read the code back from it.
	 */
	public static final String col_id = "_id";	
	public static final String col_orgUnitID = "organizationUnitID";
	public static final String col_orgUnitCode = "organizationUnitCode";
	public static final String col_orgUnitName = "organizationUnitName";
	public static final String col_misaCode = "misaCode";
	public static final String col_orgUnitMapPath = "organizationUnitMapPath";
	public static final String col_orgUnit_versionDate = "versionDate";

	public static final String tbl_employee = "tbl_employee";
	public static final String col_employeeCode = "employeeCode";
	public static final String col_employeeID = "employeeID";
	public static final String col_firstName = "firstName";
	public static final String col_lastName = "lastName";
	public static final String col_fullName = "fullName";
	public static final String col_gender = "gender";
	public static final String col_gtalkID = "gtalkID";
	public static final String col_skypeID = "skypeID";
	public static final String col_yahooID = "yahooID";
	public static final String col_msdnID = "msdnID";
	public static final String col_hireDate = "hireDate";
	public static final String col_homeTel = "homeTel";
	public static final String col_jobPositionName = "jobPositionName";
	public static final String col_jobTitle = "jobTitle";
	public static final String col_maritalStatus = "maritalStatus";
	public static final String col_mobile = "mobile";
	public static final String col_officeEmail = "officeEmail";
	public static final String col_officeTel = "officeTel";
	public static final String col_organizationUnitMapPath = "organizationUnitMapPath";
	public static final String col_organizationUnitName = "organizationUnitName";
	public static final String col_organizationUnitMISACode = "organizationUnitMISACode";
	public static final String col_address = "address";
	public static final String col_birthdate = "birthdate";
	public static final String col_photo = "photo";
	public static final String col_photoLoaded = "photoLoaded";
	public static final String col_relationshipHomeTel = "relationshipHomeTel";
	public static final String col_relationshipMobile = "relationshipMobile";
	public static final String col_relationshipName = "relationshipName";
	public static final String col_titleOfRelationShip = "titleOfRelationShip";
	public static final String col_versionDate = "versionDate";
	
	/**
	 * These columns hold HRMUtil.stripDiacritics versions of text columns, written beside the
	 * originals by insertEmployee and read back by getAllEmployee.
	 */
	public static final String col_ansi_fullName = "ansi_fullName";
	public static final String col_ansi_employeeCode = "ansi_employeeCode";
	public static final String col_ansi_jobTitle = "ansi_jobTitle";
	public static final String col_ansi_jobPositionName = "ansi_jobPositionName";
	public static final String col_ansi_organizationUnitName = "ansi_organizationUnitName";

	/**
	 * Public and not final; every file path in this class is this directory plus DB_NAME.
	 */
	public static String DB_PATH = "/data/data/vn.com.cyretro.misahrm/databases/";
	/**
	 * Also the name of the asset file that copyDataBase reads and the name passed to the helper.
	 */
	private static String DB_NAME = "misahrm";
	/**
	 * Set by openDataBase and shared by all row methods; each closes it at the end, so no handle
	 * stays open between calls except after getEmployeeDetail.
	 */
	private SQLiteDatabase hrmDataBase;
	private final Context mContext;

	public HRMDataController(){
		// Version 1 with no cursor factory; with onCreate and onUpgrade empty, the helper only
		// opens or creates the file.
		super(HRMApplication.getHRMApplicationContext(), DB_NAME, null, 1);
		mContext = HRMApplication.getHRMApplicationContext();
	}

	/**
	 * Returns true only when the file could not be opened and the asset copy was written, false
	 * when it already opened. Any copy failure is turned into an Error with a fixed message, and
	 * its cause is dropped.
	 */
	public boolean createDataBase() throws IOException {
		boolean _createDb = false;
		if (!checkDataBase()) {
			_createDb = true;
			// Makes the helper create the database file before the copy writes over it at the same
			// path.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (Exception e) {
				throw new Error("Error copying database");
			}
		}
		return _createDb;
	}

	/**
	 * Treats any SQLException on open as no database; a file that opens is closed again at once,
	 * so the check leaves nothing open.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	private void copyDataBase() throws IOException {
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		// Both streams are closed on the error path too.
		try (InputStream myInput = mContext.getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(outFileName)) {
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Copies up to 1024 bytes at a time; the loop stops once read reports end of stream
			// with -1.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	/**
	 * Removes only the main file at the fixed path and returns false if it was missing or could
	 * not be deleted.
	 */
	public boolean deleteDatabase() {
		File _file = new File(DB_PATH + DB_NAME);
		return _file.delete();
	}

	/**
	 * Replaces the shared handle; a missing or unreadable file throws here, before any row work
	 * starts.
	 */
	public void openDataBase() throws SQLException {
		String path = DB_PATH + DB_NAME;
		hrmDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes the handle opened by openDataBase as well as any the helper opened, such as the one
	 * from getReadableDatabase in createDataBase.
	 */
	public synchronized void close() {
		if (hrmDataBase != null)
			hrmDataBase.close();
		super.close();
	}

	/**
	 * Left empty: nothing is created here, so every table this class uses must already be in the
	 * database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes all org units, then all employees, in one transaction that is marked successful only
	 * if every insert in both returned a row ID; otherwise ending it rolls everything back.
	 * Employees are not tried when an org-unit insert fails. Returns false on a failed insert and
	 * rethrows other exceptions after the transaction is ended and the database closed.
	 */
	public boolean initData(Enumerable<OrganizationUnit> orgUnits, Enumerable<Employee> employees) throws Exception {
		boolean _isSucessful = false;
		try {
			openDataBase();
			hrmDataBase.beginTransaction();
			// Insert data into dataBase
			if (insertOrgUnit(orgUnits)) {
				_isSucessful = insertEmployee(employees);
				if (_isSucessful) {
					hrmDataBase.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Only a transaction that was begun is ended, so a failed open keeps its own error.
			if (hrmDataBase != null && hrmDataBase.isOpen() && hrmDataBase.inTransaction()) {
				hrmDataBase.endTransaction();
			}
			close();
		}

		return _isSucessful;
	}

	private boolean insertEmployee(Enumerable<Employee> employees) {
		boolean _isSuccessful = true;
		ContentValues _contentValue = new ContentValues();
		// Dates are stored as day-month-year text, the same pattern getAllEmployee uses to parse
		// the birthdate back.
		SimpleDateFormat dateFormater = new SimpleDateFormat("dd-MM-yyyy");
		// One Calendar serves both dates; only year, month and day are set, and the time of day
		// left from getInstance is dropped by the format.
		Calendar calendar = Calendar.getInstance();
		for (Employee employee : employees) {
			// Clearing is needed because the birthdate and hire date are put only when present;
			// without it, one employee's dates would carry over to the next.
			_contentValue.clear();

			_contentValue.put(col_address,
					employee.getTemporaryAddress());
			if (employee.getBirthDate() != null) {
				// Calendar months start at 0, so the 1-based month is lowered: 15 March 1990 sets
				// YEAR 1990, MONTH 2 and DAY_OF_MONTH 15, and formats as 15-03-1990.
				calendar.set(Calendar.YEAR, employee.getBirthDate().getYear());
				calendar.set(Calendar.MONTH, employee.getBirthDate()
						.getMonthOfYear() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, employee.getBirthDate()
						.getDayOfMonth());
				_contentValue.put(col_birthdate,
						dateFormater.format(calendar.getTime()));
			}
			// The receive date fills the hire-date column in the same steps as the birthdate.
			if (employee.getReceiveDate() != null) {
				calendar.set(Calendar.YEAR, employee.getReceiveDate().getYear());
				calendar.set(Calendar.MONTH, employee.getReceiveDate()
						.getMonthOfYear() - 1);
				calendar.set(Calendar.DAY_OF_MONTH, employee.getReceiveDate()
						.getDayOfMonth());
				_contentValue.put(col_hireDate,
						dateFormater.format(calendar.getTime()));
			}
			_contentValue.put(col_employeeCode,
					employee.getEmployeeCode());
			// Stored as the GUID's string form, which is the value the photo methods match rows
			// on.
			_contentValue.put(col_employeeID, employee
					.getEmployeeID().toString());
			_contentValue.put(col_firstName, employee.getFirstName());
			_contentValue.put(col_lastName, employee.getLastName());
			_contentValue.put(col_fullName, employee.getFullName());
			_contentValue.put(col_gender, employee.getGender());
			_contentValue.put(col_gtalkID, employee.getgTalkID());
			_contentValue.put(col_skypeID, employee.getSkypeID());
			_contentValue.put(col_yahooID, employee.getYahooID());
			_contentValue.put(col_msdnID, employee.getmSNID());
			_contentValue.put(col_homeTel, employee.getHomeTel());
			_contentValue.put(col_jobPositionName,
					employee.getJobPositionName());
			_contentValue.put(col_jobTitle, employee.getJobTitle());
			_contentValue.put(col_maritalStatus,
					employee.getMaritalStatus());
			_contentValue.put(col_mobile, employee.getMobile());
			_contentValue.put(col_officeEmail,
					employee.getOfficeEmail());
			_contentValue.put(col_officeTel, employee.getOfficeTel());
			_contentValue.put(col_organizationUnitMapPath,
					employee.getOrganizationUnitMapPath());
			_contentValue.put(col_organizationUnitMISACode,
					employee.getMISACode());
			_contentValue.put(col_organizationUnitName,
					employee.getOrganizationUnitName());
			_contentValue.put(col_relationshipHomeTel,
					employee.getEmergencyContactTel());
			_contentValue.put(col_relationshipMobile,
					employee.getEmergencyContactMobile());
			_contentValue.put(col_relationshipName,
					employee.getEmergencyContactName());
			_contentValue.put(col_titleOfRelationShip,
					employee.getEmergencyRelationshipName());
			// Each new row starts without a photo; the photo methods later set this to true
			// together with the image.
			_contentValue.put(col_photoLoaded, false);
			// The version date is the current time as Date.toString text, not in the dd-MM-yyyy
			// pattern used above.
			_contentValue.put(col_versionDate, Calendar.getInstance()
					.getTime().toString());
			
			_contentValue.put(col_ansi_employeeCode, HRMUtil.stripDiacritics(employee.getEmployeeCode()));
			_contentValue.put(col_ansi_fullName, HRMUtil.stripDiacritics(employee.getFullName()));
			_contentValue.put(col_ansi_jobPositionName, HRMUtil.stripDiacritics(employee.getJobPositionName()));
			_contentValue.put(col_ansi_jobTitle, HRMUtil.stripDiacritics(employee.getJobTitle()));
			_contentValue.put(col_ansi_organizationUnitName, HRMUtil.stripDiacritics(employee.getOrganizationUnitName()));

			// insert returns -1 on failure; the loop stops at the first such row, and the rows
			// already inserted are left for initData's transaction to roll back.
			if (hrmDataBase.insert(tbl_employee, null, _contentValue) == -1) {
				_isSuccessful = false;
				break;
			}
		}
		return _isSuccessful;
	}

	/**
	 * Builds a fresh ContentValues per unit and stores the ID as its string form and the version
	 * date as the current Date.toString text. Stops and returns false at the first insert that
	 * returns -1.
	 */
	private boolean insertOrgUnit(Enumerable<OrganizationUnit> orgUnits) {
		boolean _isSuccessful = true;
		ContentValues _contentValue;
		for (OrganizationUnit orgUnit : orgUnits) {
			_contentValue = new ContentValues();
			_contentValue.put(col_misaCode, orgUnit.getMISACode());
			_contentValue.put(col_orgUnitCode,
					orgUnit.getOrganizationUnitCode());
			_contentValue.put(col_orgUnitID, orgUnit
					.getOrgnizationUnitID().toString());
			_contentValue.put(col_orgUnitMapPath,
					orgUnit.getOrganizationUnitMapPath());
			_contentValue.put(col_orgUnitName,
					orgUnit.getOrganizationUnitName());
			_contentValue.put(col_orgUnit_versionDate, Calendar
					.getInstance().getTime().toString());
			if (hrmDataBase.insert(tbl_organization_unit, null,
					_contentValue) == -1) {
				_isSuccessful = false;
				break;
			}
		}
		return _isSuccessful;
	}

	/**
	 * Writes each photo into the row whose employeeID equals the photo's ID string and sets
	 * photoLoaded to true. The count of changed rows is not read, so an ID with no row changes
	 * nothing. There is no transaction, so photos already written stay if a later one throws.
	 */
	public void insertEmployeePhoto(
			ArrayList<EmployeePhoto> _employeePhotoList) {
		try {
			openDataBase();
			ContentValues _contentValue;
			for (EmployeePhoto _employeePhoto : _employeePhotoList) {
				_contentValue = new ContentValues();
				_contentValue.put(col_photo,
						_employeePhoto.getPhoto());
				_contentValue.put(col_photoLoaded, true);
				hrmDataBase.update(tbl_employee,
						_contentValue,
						col_employeeID + "=?",
						new String[] { _employeePhoto.getEmployeeID()
								.toString() });
			}
		} catch (Exception e) {
			// Passed on, so the caller keeps the photos that were not saved.
			throw e;
		} finally {
			close();
		}
	}

	/**
	 * Returns units with a non-null misaCode of at most three slash-separated parts: A/B/C is
	 * kept, A/B/C/D is dropped. The ID and map path are not read, so they stay null on the
	 * returned units.
	 */
	public ArrayList<OrganizationUnit> getAllOrgUnit() {
		ArrayList<OrganizationUnit> orgUnits = new ArrayList<OrganizationUnit>();
		try {
			openDataBase();
			// The unit code is read back through the _id alias.
			String[] _cols = new String[] {
					col_orgUnitCode + " as " + col_id,
					col_orgUnitName, col_misaCode };
			// Ordering is by plain text, so 1/10 sorts before 1/9.
			Cursor cursor = hrmDataBase.query(tbl_organization_unit,
					_cols, null, null, null, null, col_misaCode
							+ " ASC");
			while (cursor.moveToNext()) {
				if (!cursor.isNull(cursor.getColumnIndex(col_misaCode))) {
					String _misaCode = cursor.getString(cursor.getColumnIndex(col_misaCode));
					String[] _separator = _misaCode.split("/");
					if (_separator.length <= 3) {
						OrganizationUnit orgUnit = new OrganizationUnit();
						orgUnit.setMISACode(_misaCode);
						orgUnit.setOrganizationUnitCode(cursor.getString(cursor
								.getColumnIndex(col_id)));
						if (!cursor.isNull(cursor
								.getColumnIndex(col_orgUnitName))) {
							orgUnit.setOrganizationUnitName(cursor
									.getString(cursor
											.getColumnIndex(col_orgUnitName)));
						}
						orgUnits.add(orgUnit);
					}
				}
			}
			cursor.close();
			return orgUnits;
		} catch (Exception e) {
			// On error the trace is printed and the units gathered so far are returned, which may
			// be an empty list.
			e.printStackTrace();
		} finally {
			close();
		}
		return orgUnits;
	}

	/**
	 * Builds one Employee per row from the listed columns only, so fields such as gender or hire
	 * date stay unset. A null last name becomes an empty string, and the photo blob is read only
	 * when photoLoaded is nonzero.
	 */
	@SuppressLint("SimpleDateFormat") 
	public ArrayList<Employee> getAllEmployee() {
		ArrayList<Employee> employees = new ArrayList<Employee>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		try {
			openDataBase();
			String[] _cols = new String[] {
					col_employeeCode + " as " + col_id,
					col_fullName, col_firstName,
					col_lastName, col_organizationUnitName,
					col_jobTitle, col_officeEmail,
					col_jobPositionName, col_mobile, col_photo, col_photoLoaded,
					col_organizationUnitMISACode , col_birthdate, col_employeeID, col_ansi_employeeCode,
					col_ansi_fullName, col_ansi_jobPositionName, col_ansi_jobTitle, col_ansi_organizationUnitName
					};

			// The sort runs in SQL on the stored values, so rows with a null last name come first,
			// before they are turned into empty strings below.
			Cursor cursor = hrmDataBase.query(tbl_employee, _cols,
					null, null, null, null, col_lastName + " ASC");

			while (cursor.moveToNext()) {
				Employee employee = new Employee();
				employee.setEmployeeCode(cursor.getString(cursor.getColumnIndex(col_id)));
				if (!cursor.isNull(cursor.getColumnIndex(col_employeeID))) {
					// The stored ID text is turned back into a Guid; a null ID leaves the field
					// unset.
					employee.setEmployeeID(Guid.fromString(cursor.getString(cursor.getColumnIndex(col_employeeID))));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_organizationUnitMISACode))) {
					employee.setMISACode(cursor.getString(cursor.getColumnIndex(col_organizationUnitMISACode)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_fullName))) {
					employee.setFullName(cursor.getString(cursor.getColumnIndex(col_fullName)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_lastName))) {
					employee.setLastName(cursor.getString(cursor.getColumnIndex(col_lastName)));
				} else {
					employee.setLastName("");
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_organizationUnitName))) {
					employee.setOrganizationUnitName(cursor.getString(cursor.getColumnIndex(col_organizationUnitName)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_jobTitle))) {
					employee.setJobTitle(cursor.getString(cursor.getColumnIndex(col_jobTitle)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_officeEmail))) {
					employee.setOfficeEmail(cursor.getString(cursor.getColumnIndex(col_officeEmail)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_jobPositionName))) {
					employee.setJobPositionName(cursor.getString(cursor.getColumnIndex(col_jobPositionName)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_mobile))) {
					employee.setMobile(cursor.getString(cursor.getColumnIndex(col_mobile)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_photoLoaded))) {
					employee.setPhotoLoaded(cursor.getInt(cursor.getColumnIndex(col_photoLoaded)) > 0);
				}
				if (employee.isPhotoLoaded()) {
					if (!cursor.isNull(cursor.getColumnIndex(col_photo))) {
						employee.setPhoto(cursor.getBlob(cursor.getColumnIndex(col_photo)));
					}
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_birthdate))) {
					// Text in any other form than dd-MM-yyyy throws ParseException, which ends the
					// loop at the catch below.
					employee.setEmployeeBirthdate(dateFormat.parse(cursor.getString(cursor.getColumnIndex(col_birthdate))));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_ansi_employeeCode))) {
					employee.setAnsi_employeeCode(cursor.getString(cursor.getColumnIndex(col_ansi_employeeCode)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_ansi_fullName))) {
					employee.setAnsi_fullName(cursor.getString(cursor.getColumnIndex(col_ansi_fullName)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_ansi_jobPositionName))) {
					employee.setAnsi_joPositionName(cursor.getString(cursor.getColumnIndex(col_ansi_jobPositionName)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_ansi_jobTitle))) {
					employee.setAnsi_jobTitle(cursor.getString(cursor.getColumnIndex(col_ansi_jobTitle)));
				}
				if (!cursor.isNull(cursor.getColumnIndex(col_ansi_organizationUnitName))) {
					employee.setAnsi_organizationUnitName(cursor.getString(cursor.getColumnIndex(col_ansi_organizationUnitName)));
				}
				
				employees.add(employee);
			}
			cursor.close();
			return employees;
		} catch (Exception e) {
			// The trace is printed and the employees read so far are returned, so one bad row cuts
			// the list short.
			e.printStackTrace();
		} finally {
			close();
		}
		return employees;
	}

	/**
	 * Returns a cursor on the rows whose employee code equals the argument, already moved to the
	 * first row, with the code under the _id alias. If no row matches, the cursor has no row to
	 * read, so callers need to check it. On an error, null is returned and the database is closed.
	 */
	public Cursor getEmployeeDetail(String employeeCode) {
		Cursor cursor = null;
		try {
			openDataBase();
			String[] _cols = new String[] {
					col_employeeCode + " as " + col_id,
					col_address,
					col_birthdate,
					col_firstName, col_fullName,
					col_gender, col_gtalkID,
					col_skypeID, col_yahooID,
					col_msdnID, col_hireDate,
					col_homeTel, col_jobPositionName,
					col_jobTitle, col_lastName,
					col_maritalStatus, col_mobile,
					col_officeEmail, col_officeTel,
					col_organizationUnitMapPath,
					col_organizationUnitName,
					col_relationshipHomeTel,
					col_relationshipMobile,
					col_relationshipName,
					col_titleOfRelationShip,
					col_photoLoaded, col_photo,
					};

			cursor = hrmDataBase.query(tbl_employee, _cols,
					col_employeeCode + "=?",
					new String[] { employeeCode }, null, null, null);
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		// The database stays open for the cursor; the caller closes this controller after it.
		return cursor;
	}

	/**
	 * Has the same effect as insertEmployeePhoto: it sets the photo and photoLoaded in the row
	 * matching each ID string, with no transaction and no check of how many rows changed.
	 */
	public void updateEmployeePhoto(
			ArrayList<EmployeePhoto> _employeePhotoList) {
		try {
			openDataBase();
			ContentValues cv;
			for (EmployeePhoto empPhoto : _employeePhotoList) {
				cv = new ContentValues();
				cv.put(col_photoLoaded, true);
				cv.put(col_photo, empPhoto.getPhoto());
				hrmDataBase.update(tbl_employee, cv,
						col_employeeID + "=?",
						new String[] { empPhoto.getEmployeeID().toString() });
			}
		} catch (Exception e) {
			// Passed on, so the caller keeps the photos that were not saved.
			throw e;
		} finally {
			close();
		}
	}
}
