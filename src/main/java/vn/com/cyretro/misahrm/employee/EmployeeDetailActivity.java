/*
 * Shows one employee's details: onCreate finds the views, reads the employee code from the
 * launching intent and starts a worker thread that asks HRMDataController for that employee's row.
 * The resulting Cursor comes back through a Handler on the main thread, where it is kept in
 * _cursor and copied into the views. Each view names its source column in its tag. The phone, SMS
 * and email handlers later read from that same cursor, and onDestroy closes the cursor and then
 * the controller.
 */
package vn.com.cyretro.misahrm.employee;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.cyretro.misahrm.HRMBaseActivity;
import vn.com.cyretro.misahrm.R;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.lib.HRMUtil;
import vn.com.cyretro.misahrm.model.HRMDataController;

public class EmployeeDetailActivity extends HRMBaseActivity {
	/**
	 * Most of these text views name a cursor column in their tag, which _setText reads; gender is
	 * filled separately from a numeric column.
	 */
	private ImageView photo;
	private TextView fullName;
	private TextView codeAndJobTitle;
	private TextView orgUnitName;
	private TextView parentOrgUnitName;
	private TextView mobile;
	private TextView officeTel;
	private TextView homeTel;
	private TextView email;
	private TextView yahooID;
	private TextView skypeID;
	private TextView gtalkID;
	private TextView address;
	private TextView gender;
	private TextView martialStatus;
	private TextView birthdate;
	private TextView hidedate;
	private TextView rel_fullName;
	private TextView rel_title;
	private TextView rel_mobile;
	private TextView rel_homeTel;
	/**
	 * Stays null until the background query returns. The click handlers read phone numbers and
	 * email addresses from it, and do nothing while it is null.
	 */
	private Cursor _cursor;
	/**
	 * Its database stays open while the cursor is read; both are closed when the screen is destroyed.
	 */
	private final HRMDataController _dataController = new HRMDataController();
	
	/**
	 * Tag values that _setText builds from several columns instead of treating them as one column
	 * name.
	 */
	private static final String CODE_JOBTITLE = "CodeAndJobTitle";
	private static final String PARENT_ORGUNIT = "parentOrgUnitName";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_detail);
		
		photo = (ImageView)findViewById(R.id.employeePhoto);
		fullName = (TextView)findViewById(R.id.employeeFullName);
		codeAndJobTitle = (TextView)findViewById(R.id.employeeCodeAndJobTitle);
		parentOrgUnitName = (TextView)findViewById(R.id.parentOrgUnitName);
		orgUnitName = (TextView)findViewById(R.id.orgUnitName);
		mobile = (TextView)findViewById(R.id.tv_emp_mobile);
		officeTel = (TextView)findViewById(R.id.tv_emp_officeTel);
		homeTel = (TextView)findViewById(R.id.tv_emp_homeTel);
		email = (TextView)findViewById(R.id.tv_emp_email);
		yahooID = (TextView)findViewById(R.id.tv_emp_yahooID);
		skypeID = (TextView)findViewById(R.id.tv_emp_skypeID);
		gtalkID = (TextView)findViewById(R.id.tv_emp_gtalkID);
		address = (TextView)findViewById(R.id.tv_emp_address);
		gender = (TextView)findViewById(R.id.tv_emp_gender);
		martialStatus = (TextView)findViewById(R.id.tv_emp_martialStatus);
		birthdate = (TextView)findViewById(R.id.tv_emp_birthdate);
		hidedate = (TextView)findViewById(R.id.tv_emp_hidedate);
		rel_fullName = (TextView)findViewById(R.id.tv_rel_fullName);
		rel_title = (TextView)findViewById(R.id.tv_rel_title);
		rel_mobile = (TextView)findViewById(R.id.tv_rel_mobile);
		rel_homeTel = (TextView)findViewById(R.id.tv_rel_homeTel);
		
		_getDetailInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(_cursor != null) {
			_cursor.close();
		}
		_dataController.close();
	}
	
	private void _getDetailInfo() {
		// An empty code starts no query, so nothing is bound and the click handlers do nothing.
		String employeeCode = getIntent().getStringExtra("employeeCode");
		if(!employeeCode.equals("")) {
			_getDetailInfoFromDB(employeeCode);
		}

	}
	
	/**
	 * Keeps the cursor for the click handlers, then fills the views from its current row. The
	 * photo comes from the row only when its loaded flag is above zero; otherwise the byte array
	 * passed in the intent is used, and with neither no image is set. A null cursor changes
	 * nothing.
	 */
	private void _bindingData(Cursor cursor) {
		if(cursor != null) {
			_cursor = cursor;
			boolean photoLoaded = _cursor.getInt(_cursor.getColumnIndex(HRMDataController.col_photoLoaded)) > 0;
			byte[] photos;
			if(photoLoaded){
				photos = _cursor.getBlob(_cursor.getColumnIndex(HRMDataController.col_photo));
			} else {
				photos = getIntent().getByteArrayExtra("photo");
			}
			if(photos != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(photos, 0, photos.length);
				photo.setImageBitmap(bm);
			}
			
			_setText(fullName);
			_setText(codeAndJobTitle);
			_setText(orgUnitName);
			_setText(parentOrgUnitName);
			_setText(mobile);
			_setText(officeTel);
			_setText(homeTel);
			_setText(email);
			_setText(yahooID);
			_setText(skypeID);
			_setText(gtalkID);
			_setText(address);
			_setText(martialStatus);
			_setText(birthdate);
			_setText(hidedate);
			_setText(rel_fullName);
			_setText(rel_title);
			_setText(rel_mobile);
			_setText(rel_homeTel);
			
			// MALE and FEMALE pick a string resource, while a null or any other value leaves the
			// gender view as it was.
			if(!_cursor.isNull(_cursor.getColumnIndex(HRMDataController.col_gender))) {
				int iGender = _cursor.getInt(_cursor.getColumnIndex(HRMDataController.col_gender));
				if(iGender == HRMConstant.MALE) {
					gender.setText(R.string.male);
				} else if(iGender == HRMConstant.FEMALE) {
					gender.setText(R.string.female);
				}
			}
		}
	}
	
	/**
	 * Uses the view's tag as a column name; a view with no tag or an empty tag is left untouched,
	 * and a null column shows as an empty string.
	 */
	private void _setText(TextView tv) {
		String field = (String)tv.getTag();
		if(field != null && !"".equals(field)) {
			String value = "";
			// Joins code and job title, e.g. id E01 and title Clerk give "E01 - Clerk"; with no id
			// only the title is shown.
			if(field.equals(CODE_JOBTITLE)) {
				if(!_cursor.isNull(_cursor.getColumnIndex(HRMDataController.col_id))) {
					value = _cursor.getString(_cursor.getColumnIndex(HRMDataController.col_id));
				}
				if(!_cursor.isNull(_cursor.getColumnIndex(HRMDataController.col_jobTitle))){
					if(value.equals("")) {
						value = _cursor.getString(_cursor.getColumnIndex(HRMDataController.col_jobTitle));
					}	else {
						value += " - " + _cursor.getString(_cursor.getColumnIndex(HRMDataController.col_jobTitle));
					}										
				}
			} else if(field.equals(PARENT_ORGUNIT)){
				if(!_cursor.isNull(_cursor.getColumnIndex(HRMDataController.col_organizationUnitMapPath))) {
					// Backslashes become ':' before splitting, so a map path A\B\C gives [A, B, C]
					// and the view shows B, the second entry; a path with one part shows that
					// part.
					String[] paths = _cursor.getString(_cursor.getColumnIndex(HRMDataController.col_organizationUnitMapPath)).replace("\\", ":").split(":");
					if(paths.length > 1) {
						value = paths[1];
					}	else {
						value = paths[0]; 
					}
				}																	
			}	else {
				if(!_cursor.isNull(_cursor.getColumnIndex(field))) {
					value = _cursor.getString(_cursor.getColumnIndex(field));
				}											
			}
			tv.setText(value);
		}									
	}
	
	/**
	 * Dials the number in the column named by the clicked view's tag. Only the office phone may go
	 * through callWithExt, and only when checkNumberWithExt accepts its form; every other number
	 * is dialled as digits only.
	 */
	public void clickOnPhone(View view) {
		if(view != null) {
			String tag = (String)view.getTag();
			if(tag != null && _cursor != null && !_cursor.isNull(_cursor.getColumnIndex(tag))) {
				String phoneNumber = _cursor.getString(_cursor.getColumnIndex(tag));
				if(tag.equals(HRMDataController.col_officeTel) && HRMUtil.checkNumberWithExt(phoneNumber)) {
					HRMUtil.callWithExt(this, phoneNumber);
				} else {
					HRMUtil.call(this, phoneNumber);
				}
			}
		}
	}
	
	/**
	 * Always texts the mobile column, whatever view was clicked.
	 */
	public void sendSMS(View view) {
		if(_cursor != null && !_cursor.isNull(_cursor.getColumnIndex(HRMDataController.col_mobile))) {
			ArrayList<String> phoneNumbers = new ArrayList<String>();
			phoneNumbers.add(_cursor.getString(_cursor.getColumnIndex(HRMDataController.col_mobile)));
			HRMUtil.sendSms(this, phoneNumbers);
		}
	}
	
	/**
	 * Mails the address in the column named by the view's tag, as a one-item list.
	 */
	public void clickOnEmail(View view) {
		if(view != null) {
			String tag = (String)view.getTag();
			if(tag != null && _cursor != null && !_cursor.isNull(_cursor.getColumnIndex(tag))) {
				String email = _cursor.getString(_cursor.getColumnIndex(tag));
				ArrayList<String> addresses = new ArrayList<String>();
				addresses.add(email);
				HRMUtil.sendEmail(this, addresses);
			}
		}
	}
	
	/**
	 * The Handler is made on the calling thread, the main thread when reached from onCreate, so
	 * binding runs there while the query runs on the worker thread. A null result posts a message
	 * with no object, which handleMessage ignores.
	 */
	private void _getDetailInfoFromDB(final String employeeCode){		
		final Handler handler = new Handler(){
			public void handleMessage(Message message){
				if(message.obj != null){
					_bindingData((Cursor)message.obj);
				}
			}
		};
		
		Thread thread = new Thread() {
			public void run(){
				Message message = handler.obtainMessage(1, _dataController.getEmployeeDetail(employeeCode));
				handler.sendMessage(message);
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
}
