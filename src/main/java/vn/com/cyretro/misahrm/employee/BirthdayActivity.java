/*
 * Lists employees whose birthday falls today, in the current week or in the current month, grouped
 * by day and month in a list with a pinned header. A filter change shows a progress dialog and
 * runs the date match on a background thread. The sorted result is posted to a Handler on the UI
 * thread, where _bindingData builds a new adapter and dismisses the dialog. In action mode the
 * user ticks rows and sends SMS or email to them; otherwise tapping a row opens that employee's
 * details in the tab group.
 */
package vn.com.cyretro.misahrm.employee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

import vn.com.cyretro.misahrm.BirthdayTabGroup;
import vn.com.cyretro.misahrm.HRMBaseListActivity;
import vn.com.cyretro.misahrm.R;
import vn.com.cyretro.misahrm.component.AmazingListView;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.lib.HRMSession;
import vn.com.cyretro.misahrm.lib.HRMUtil;
import vn.com.cyretro.misahrm.model.Employee;

/**
 * Màn hiển thị danh sách thông tin sinh nhật của các nhân viên
 *
 */
public class BirthdayActivity extends HRMBaseListActivity implements DownloadedEmployeePhoto {

	/**
	 * When true, taps toggle row selection instead of opening details. The adapter receives this
	 * flag when built, so changing it needs a rebind.
	 */
	private boolean mInActionMode;
	private Button mLefButton;
	private Button mRightButton;
	private TextView mNavigationTitle;
	private RelativeLayout _toolBar;

	/**
	 * Adapter positions of the ticked rows, also handed to each new adapter. Cleared on every
	 * action-mode switch.
	 */
	private ArrayList<Integer> lstSelectedPositions;
	private LinkedHashMap<String, ArrayList<Employee>> mDataSource;
	private EmployeeActivity.EmployeeAdapter mAdapter;
	/**
	 * Session data version seen last. onResume compares it with the session to detect a changed
	 * employee list.
	 */
	private int iVersionData;
	private ArrayList<Employee> lstFilterResult;
	private ArrayList<Employee> allEmployee;
	/**
	 * Starts as NONE so the first TODAY request is not skipped by the same-filter check.
	 */
	private BirthdayFilter _currentFilter;

	/**
	 * Dialog IDs used with showDialog and dismissDialog. getIntegerValue maps each filter to one
	 * of them, and NONE to the filter picker.
	 */
	private static final int TODAY_ID = 1;
	private static final int WEEK_ID = 2;
	private static final int MONTH_ID = 4;
	private static final int BIRTHDAY_FILTER_ID = 0;
	//=====================================================
	// ON CREATE
	//=====================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_birthday);

		mInActionMode = false;
		mRightButton = (Button) findViewById(R.id.rightButton);
		mLefButton = (Button) findViewById(R.id.leftButton);
		mNavigationTitle = (TextView) findViewById(R.id.navigationTitle);
		_toolBar = (RelativeLayout) findViewById(R.id.toolBar);

		lstSelectedPositions = new ArrayList<Integer>();
		_currentFilter = BirthdayFilter.NONE;
		allEmployee = HRMSession.getSingleton().getmAllEmployee();
		iVersionData = HRMSession.getSingleton().getVersionData();
		lstFilterResult = allEmployee;
		// HEADER
		AmazingListView lv = (AmazingListView) getListView();
		// Inflated against the list without being attached, then handed to the list as its pinned
		// header.
		View header = LayoutInflater.from(this).inflate(R.layout.hrm_list_header, lv, false);
		lv.setPinnedHeaderView(header);

		_getEmployeeByFilter(BirthdayFilter.TODAY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// NEU DANH SACH NHAN VIEN CO THAY DOI
		if (iVersionData != HRMSession.getSingleton().getVersionData()) {
			// Reached only when the session's version has moved since it was last read.
			allEmployee = HRMSession.getSingleton().getmAllEmployee();
			lstFilterResult = allEmployee;
			iVersionData = HRMSession.getSingleton().getVersionData();
			if (mAdapter != null) {
				// Resetting to NONE lets the following TODAY request pass the same-filter check.
				// Skipped while no adapter has been built yet.
				_currentFilter = BirthdayFilter.NONE;
				_getEmployeeByFilter(BirthdayFilter.TODAY);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the adapter built last is unregistered from photo callbacks.
		if (mAdapter != null) {
			mAdapter.unRegisterDownloadedPhoto(this);
		}
	}
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// All dialogs are built on getParent(), the enclosing activity.
		case BIRTHDAY_FILTER_ID:
			// Create an alert dialog
			dialog = new AlertDialog.Builder(this.getParent())
			.setItems(R.array.birthday_filer, new DialogInterface.OnClickListener() {
				// Picker item n becomes toBirthdayFilter(n): item 0 gives TODAY, 1 gives WEEK and
				// 2 gives MONTH.
				public void onClick(DialogInterface dialog, int selectedIndex) {
					_getEmployeeByFilter(BirthdayFilter.toBirthdayFilter(selectedIndex));
				}
			})
			.create();
			break;

		case TODAY_ID:
			// Dialog loading danh sach nhung nguoi sinh trong ngay hom nay
			dialog = new ProgressDialog(this.getParent());
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.filter_today) + "...");
			break;

		case WEEK_ID:
			// Dialog loading danh sach nhung nguoi sinh trong tuan nay
			dialog = new ProgressDialog(this.getParent());
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.filter_week) + "...");
			break;

		case MONTH_ID:
			// Dialog loading danh sach nhung nguoi sinh trong thang nay
			dialog = new ProgressDialog(this.getParent());
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.filter_month) + "...");
			break;

		}

		return dialog;
	}

	/**
	 * Lấy tiêu đề của cửa sổ màn hình
	 * @return
	 */
	private String _getTitle() {
		String strTitle = "";

		switch (_currentFilter) {
		case TODAY:
			strTitle = getResources().getString(R.string.filter_today);
			break;
		case WEEK:
			strTitle = getResources().getString(R.string.filter_week);
			break;
		case MONTH:
			strTitle = getResources().getString(R.string.filter_month);
			break;

		default:
			strTitle = getResources().getString(R.string.birthday_tab);
			break;

		}

		return strTitle;
	}


	/**
	 * Đổ dữ liệu vào listview
	 * @param dataSource
	 */
	private void _bindingData(ArrayList<Employee> dataSource) {
		// Replaces the list with a newly built adapter over the grouped data, sharing the tab
		// group's photos and the selection list. It then sets the title and dismisses the progress
		// dialog whose ID the current filter maps to.
		lstFilterResult = dataSource;
		mDataSource = _genDataSource(lstFilterResult);
		mAdapter = new EmployeeActivity.EmployeeAdapter(this, mDataSource, 
				((BirthdayTabGroup)mTabGroup).getEmployeePhotos(), lstSelectedPositions, mInActionMode);

		mAdapter.registerDownloadedPhoto(this);
		setListAdapter(mAdapter);
		mNavigationTitle.setText(_getTitle());
		dismissDialog(_currentFilter.getIntegerValue());
	}
	/**
	 *	Loc du lieu theo loai da chon
	 * @param filter
	 */
	private void _getEmployeeByFilter(BirthdayFilter filter) {
		// Repeating the current filter does nothing. TODAY narrows the list shown now, while WEEK
		// and MONTH always start from all employees. The dialog shown here stays until
		// _bindingData runs with the thread's result.
		if (_currentFilter != filter) {
			_currentFilter = filter;
			showDialog(_currentFilter.getIntegerValue());
			if (filter == BirthdayFilter.TODAY) {
				_doBirthdayFilter(lstFilterResult, filter);
			} else {
				_doBirthdayFilter(allEmployee, filter);
			}
		}
	}

	/**
	 * Bổ sung data source cho listview
	 * 
	 * @param lstEmployee
	 * @return
	 */
	private LinkedHashMap<String, ArrayList<Employee>> _genDataSource(ArrayList<Employee> lstEmployee) {

		LinkedHashMap<String, ArrayList<Employee>> dataSource = new LinkedHashMap<String, ArrayList<Employee>>();
		// Keys ignore the year, so anyone born on day 5 of month 3, in any year, lands under
		// "05-03". LinkedHashMap keeps keys in the order first met, so the groups follow the
		// sorted list.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM");

		for (Employee employee : lstEmployee) {
			String strKey = format.format(employee.getEmployeeBirthdate());
			if (dataSource.containsKey(strKey)) {
				dataSource.get(strKey).add(employee);
			} else {
				ArrayList<Employee> lst = new ArrayList<Employee>();
				lst.add(employee);
				dataSource.put(strKey, lst);
			}
		}
		return dataSource;
	}

	//==========================================
	// EVENT LISTENER
	//===========================================

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		if (mInActionMode) {

			// Get the checkBox and notify the check status has been changed
			int iPos = position - l.getFirstVisiblePosition();
			if(iPos >= 0 && iPos < l.getChildCount()) {
				EmployeeActivity.EmployeeAdapter.EmployeeViewHolder view = (EmployeeActivity.EmployeeAdapter.EmployeeViewHolder)(l.getChildAt(iPos).getTag());

				// Change the selection
				if (lstSelectedPositions.contains(position)) {
					// The Integer cast selects remove(Object), which removes the stored position
					// instead of the element at that index.
					lstSelectedPositions.remove((Integer)position);
				} else {
					lstSelectedPositions.add(position);
				}

				view.setCheck(!view.isChecked());
			}

		} else {
			// Outside action mode, the tapped employee's code and photo are passed to the detail
			// screen, which opens inside the tab group.
			Employee employee = (Employee)mAdapter.getItem(position);
			String strEmployeeCode = employee.getEmployeeCode();
			Intent intent = new Intent(this, EmployeeDetailActivity.class);
			intent.putExtra("employeeCode", strEmployeeCode);
			intent.putExtra("photo", employee.getPhoto());
			mTabGroup.startChildActivity(HRMConstant.EMPLOYEE_DETAIL_TAG, intent);

		}
	}

	@Override
	public void onDownloadedPhoto(int positionOfEmployee) {
		// A finished download refreshes the adapter only when that employee's row is in the
		// visible range.
		if (positionOfEmployee >= getListView().getFirstVisiblePosition() && positionOfEmployee <= getListView().getLastVisiblePosition()) {
			mAdapter.changeDataSource(mDataSource, false);
		}

	}

	/**
	 * Toggles action mode. Entering shows the SMS and email toolbar, switches to multiple choice
	 * and turns the right button into Cancel; leaving restores single choice and the action icon.
	 * Selections are cleared both ways, and the same list is rebound so the new adapter gets the
	 * new mode.
	 */
	public void onActionClick(View view) {

		// Don dep
		lstSelectedPositions.clear();

		// Chuyen trang thai
		mInActionMode = !mInActionMode;

		if (mInActionMode) {
			_showToolbar();

			// Hien button cancel
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mLefButton.setVisibility(View.GONE);
			mRightButton.setText(R.string.cancel);
			mRightButton.setBackgroundResource(R.drawable.bg_nav_button_selector);
		} else {
			_hideToolbar();
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mLefButton.setVisibility(View.VISIBLE);
			mRightButton.setText("");
			mRightButton.setBackgroundResource(R.drawable.bg_action_selector);
		}

		_bindingData(lstFilterResult);
	}

	/**
	 * Hiển thị thanh toolbar
	 *
	 */
	private void _showToolbar() {
		// Inflates a new toolbar_employee each time, replacing anything the toolbar held.
		LayoutInflater liInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = liInflater.inflate(R.layout.toolbar_employee, null);
		_toolBar.setVisibility(View.VISIBLE);
		_toolBar.removeAllViews();
		_toolBar.addView(mView);
	}

	/**
	 * Ẩn thanh toolbar
	 */
	private void _hideToolbar(){
		_toolBar.removeAllViews();
		_toolBar.setVisibility(View.GONE);
	}

	/**
	 * Thực hiện hành động trên toolbar
	 * @param view
	 */
	public void onToolbarClick(View view) {
		// The tapped view's tag names the action. Tags other than the SMS and email constants do
		// nothing.
		String strTag = (String) view.getTag();

		if (strTag.equals(HRMConstant.SMS_ACTION)) {
			_sendSMS();
		} else if(strTag.equals(HRMConstant.EMAIL_ACTION)) {
			_sendEmail();
		}
	}

	/**
	 * Gửi tin nhắn SMS đến một nhóm nhân viên
	 */
	private void _sendSMS() {
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		// Positions index the current adapter. Employees with no mobile number are left out, so
		// there may be fewer recipients than ticked rows.
		for (int position : lstSelectedPositions) {
			String strPhone = ((Employee)mAdapter.getItem(position)).getMobile();
			if (strPhone != null) {
				phoneNumbers.add(strPhone);
			}
		}

		HRMUtil.sendSms(this, phoneNumbers);
	}

	/**
	 * Gửi email đến một nhóm nhân viên
	 */
	private void _sendEmail() {
		ArrayList<String> emailAddresses = new ArrayList<String>();
		for (int position : lstSelectedPositions) {
			String strEmail = ((Employee)mAdapter.getItem(position)).getOfficeEmail();

			// Missing and empty office addresses are both skipped.
			if (strEmail != null && !strEmail.equals("")) {
				emailAddresses.add(strEmail);
			}
		}

		HRMUtil.sendEmail(this, emailAddresses);
	}

	public void onFilterClick(View view) {
		showDialog(BIRTHDAY_FILTER_ID);
	}

	//==================================================================
	// HELPER FUNCTION
	//==================================================================
	/**
	 * Lọc sinh nhật theo tiêu chí Đầu vào
	 * 
	 * @param dataSource
	 * @param filter
	 */
	private void _doBirthdayFilter(final ArrayList<Employee> dataSource, final BirthdayFilter filter) {
		Calendar cal = Calendar.getInstance();
		// Weeks run Monday to Sunday whatever the locale. The next step goes back (DAY_OF_WEEK -
		// MONDAY + 7) % 7 days: a Wednesday (4) gives (4-2+7)%7 = 2 and a Sunday (1) gives 6, both
		// landing on Monday.
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		// Ngay hien tai
		final int _currentDay = cal.get(Calendar.DAY_OF_MONTH);
		// Thang hien tai
		final int _currentMonth = cal.get(Calendar.MONTH);
		// Tim ngay dau tuan
		cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
		// Ngay thap nhat
		final int _lowerDay = cal.get(Calendar.DAY_OF_MONTH);
		// Thang cua ngay thap nhat
		final int _lowerMonth = cal.get(Calendar.MONTH);
		// Ngay cao nhat
		cal.add(Calendar.DAY_OF_MONTH, 6);
		// Monday plus 6 is Sunday. Day and month are kept apart: if today is Wednesday the 2nd,
		// the week runs from the 31st of the previous month to the 6th. The bounds are final
		// locals so the filtering thread can read them.
		final int _higherDay = cal.get(Calendar.DAY_OF_MONTH);
		// Thang cua ngay cao nhat
		final int _higherMonth = cal.get(Calendar.MONTH);

		// Tạo ra 1 handler để lấy dữ liệu khi thực hiện lọc xong
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				// The Handler was created on the UI thread that called this method, so this code
				// runs there and may touch views. The thread always posts an ArrayList<Employee>,
				// which is sorted by Employee's natural order before binding.
				if (message.obj != null) {
					try {
						ArrayList<Employee> lstEmployee = (ArrayList<Employee>)message.obj;
						Collections.sort(lstEmployee);
						_bindingData(lstEmployee);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		// Tạo ra 1 thread để thực hiện filter
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Filtering runs off the UI thread. The result goes back as the message object,
				// with what set to 1.
				Message message = handler.obtainMessage(1, _filterData(filter, dataSource));
				handler.sendMessage(message);
			}

			/**
			 * Lọc dữ liệu theo điều kiện đầu vào
			 * 
			 * @param filter
			 * @param dataSource
			 */
			private ArrayList<Employee> _filterData(BirthdayFilter filter,
					ArrayList<Employee> dataSource) {

				ArrayList<Employee> result = new ArrayList<Employee>();

				for (Employee employee : dataSource) {
					if (_checkBirthday(employee, filter)) {
						result.add(employee);
					}
				}

				return result;
			}

			/**
			 * Kiểm tra nhân viên có thỏa tham số hay không
			 * 
			 * @param employee
			 * @param filter
			 */
			private boolean _checkBirthday(Employee employee,
					BirthdayFilter filter) {

				boolean result = false;

				// An employee with no birthdate never matches any filter.
				if (employee.getEmployeeBirthdate() != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(employee.getEmployeeBirthdate());

					// So sánh ngày
					int employeeDay = cal.get(Calendar.DAY_OF_MONTH);
					int employeeMonth = cal.get(Calendar.MONTH);

					switch (filter) {
					case TODAY:
						if(employeeDay == _currentDay && employeeMonth == _currentMonth) {
							result = true;
						} else {
							result = false;
						}
						break;

					case WEEK:
						// In a single-month week, the day must fall between Monday and Sunday in
						// that month. A week spanning two months, including December to January,
						// matches days from Monday on in the first month or up to Sunday in the
						// second. Other months stay false.
						if(_lowerMonth == _higherMonth) {
							if(_lowerDay <= employeeDay && employeeDay <= _higherDay && _lowerMonth == employeeMonth) {
								result = true;
							} else {
								result = false;
							}
						} else {
							if(_lowerMonth == employeeMonth) {
								if(_lowerDay <= employeeDay) {
									result = true;
								} else {
									result = false;
								}
							} else if(_higherMonth == employeeMonth) {
								if(_higherDay >= employeeDay) {
									result = true;
								} else {
									result = false;
								}
							}
						}
						break;

					case MONTH:
						if (employeeMonth == _currentMonth) {
							result = true;
						} else {
							result = false;
						}
						break;

					// NONE matches no one, so filtering with it gives an empty list.
					default:
						break;
					}
				}
				return result;
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * Kiểu sinh nhật của nhân viên
	 */
	public enum BirthdayFilter {

		/*
		 * Tất cả
		 */
		NONE,
		/*
		 * Hôm nay
		 */
		TODAY,
		/*
		 * Trong tuần này
		 */
		WEEK,

		/**
		 * Trong tháng này
		 */
		MONTH;

		/**
		 * Lấy kiểu sinh nhật từ số
		 * 
		 * @param value
		 * @return
		 */
		public static BirthdayFilter toBirthdayFilter(int value) {
			BirthdayFilter result;
			// Values outside 0 to 2 give NONE.
			switch (value) {
			case 0:
				result = TODAY;
				break;
			case 1:
				result = WEEK;
				break;
			case 2:
				result = BirthdayFilter.MONTH;
				break;
			default:
				result = NONE;
				break;
			}

			return result;
		}

		public int getIntegerValue() {

			int result;
			// TODAY, WEEK and MONTH map to their progress dialogs; NONE maps to the filter picker.
			if (this == NONE) {
				result = BIRTHDAY_FILTER_ID;
			} else if(this == TODAY) {
				result = TODAY_ID;
			} else if (this == WEEK) {
				result = WEEK_ID;
			} else {
				result = MONTH_ID;
			}

			return result;
		}
	}
}
