/*
 * Lists the employees of one org unit and all units below it, grouped under letter headers, with
 * live search, a multi-select action mode for sending SMS or email, and background photo loading.
 * The activity builds an ordered map of sections from the session's employee list and hands it to
 * the adapter. As search text changes, it swaps in a single-section result map. The adapter starts
 * a photo download from getAmazingView only while fewer than five are counted as running. Each
 * result returns through a Handler, is stored on the employee, and observers are told its position
 * so visible rows can be redrawn. Search mode, action mode, the selected positions and the overlay
 * visibility are flags shared by most handlers.
 */
package vn.com.cyretro.misahrm.employee;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import vn.com.cyretro.misahrm.EmployeeTabGroup;
import vn.com.cyretro.misahrm.HRMApplication;
import vn.com.cyretro.misahrm.HRMBaseListActivity;
import vn.com.cyretro.misahrm.R;
import vn.com.cyretro.misahrm.component.AmazingAdapter;
import vn.com.cyretro.misahrm.component.AmazingListView;
import vn.com.cyretro.misahrm.component.HRMSearchWidget;
import vn.com.cyretro.misahrm.lib.HRMCache;
import vn.com.cyretro.misahrm.lib.HRMConstant;
import vn.com.cyretro.misahrm.lib.HRMSession;
import vn.com.cyretro.misahrm.lib.HRMUtil;
import vn.com.cyretro.misahrm.model.Employee;
import vn.com.cyretro.misahrm.model.EmployeePhoto;
import vn.com.cyretro.misahrm.model.HRMServiceController;

public class EmployeeActivity extends HRMBaseListActivity implements
		HRMSearchWidget.SearchListener, View.OnTouchListener, DownloadedEmployeePhoto, HRMAdapterSrcollListener{


	private HRMSearchWidget mSearchBar;
	/**
	 * True while the search bar is active; only swapSearchMode flips it, and that also drives the
	 * overlay and the navigation bar.
	 */
	private boolean mInSearchMode;
	/**
	 * True while rows show check marks for multi-select; flipped by _actionHandle and forced off
	 * when search is cancelled.
	 */
	private boolean mInActionMode;
	private EmployeeAdapter mAdapter;
	/**
	 * Unfiltered sections, keyed by an upper-cased first letter and kept in insertion order so
	 * headers follow the order of the employee list.
	 */
	private LinkedHashMap<String, ArrayList<Employee>> mDataSource;
	/**
	 * Employees of the chosen unit; the base that a search starts from when the text gets shorter
	 * or stays the same length.
	 */
	private ArrayList<Employee> lstEmployee;
	private Button mRightButton;
	/**
	 * Single-section map used while searching; stays null until text is first typed.
	 */
	private LinkedHashMap<String, ArrayList<Employee>> dataSourceInSearchMode;
	private ImageView mOverlayView;
	private RelativeLayout _toolBar;
	/**
	 * Stripped text of the previous search; a longer new text filters the last result instead of
	 * the full list.
	 */
	private String _preSearchText = "";
	/**
	 * Session data version this list was built from; onResume reloads only when it differs.
	 */
	private int iVersionData;
	/**
	 * Adapter positions ticked in action mode. The same instance is handed to the adapter, so
	 * clearing it here also changes which check marks the adapter draws.
	 */
	private ArrayList<Integer> lstSelectedPositions;
	private ArrayList<Employee> lstSearchResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee);
		this.mInSearchMode = false;
		this.mInActionMode = false;
		this.mRightButton = (Button) findViewById(R.id.rightButton);
		this.mSearchBar = (HRMSearchWidget) findViewById(R.id.searchBar);
		this.mSearchBar.setTextSearchChangeListener(this);
		this._toolBar = (RelativeLayout) findViewById(R.id.toolBar);
		this.mOverlayView = (ImageView) findViewById(R.id.overlay);
		// The overlay needs this listener so that a tap on it cancels search (see onTouch).
		this.mOverlayView.setOnTouchListener(this);
		// Must exist before _initialize, because the adapter keeps this same list instance.
		this.lstSelectedPositions = new ArrayList<Integer>();
		
		_initialize();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Reloads only when the session version has moved. The search base is reset to the new
		// list of the same org unit.
		if(iVersionData != HRMSession.getSingleton().getVersionData()){
			// _getEmployeeOfOrgUnit also records the new version, so later resumes do nothing
			// until the session changes again.
			this.lstEmployee = _getEmployeeOfOrgUnit(_getMisaCode());
			this.lstSearchResult = this.lstEmployee;
			// The adapter is refreshed in place with the unfiltered sections; the search map is
			// not rebuilt here.
			if(this.mAdapter != null){
				mDataSource = _genDataSource(this.lstEmployee);
				this.mAdapter.changeDataSource(mDataSource, this.mInActionMode);
			}

		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removes the activity from the adapter's observers, so downloads that finish later no
		// longer call back into it.
		this.mAdapter.unRegisterDownloadedPhoto(this);
	}
	
	// init a list view.
	private void _initialize() {
		// The pinned header is inflated once; configurePinnedHeader fills its text and colours as
		// the list scrolls.
		AmazingListView lv = (AmazingListView) getListView();
		lv.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				R.layout.hrm_list_header, lv, false));
		
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstEmployee = _getEmployeeOfOrgUnit(_getMisaCode());
		this.lstSearchResult = this.lstEmployee;
		// Sections are built once here and rebuilt only in onResume when the session version
		// changes.
		mDataSource = this._genDataSource(lstEmployee);
		// binding
		_bindingListView(mDataSource);
	}

	// this function group employee group by first characters.
	private LinkedHashMap<String, ArrayList<Employee>> _genDataSource(ArrayList<Employee> lstEmployee) {
		// Example: last names Nguyen, an, Tran, Ngo give N:[Nguyen, Ngo], A:[an], T:[Tran]. Header
		// order follows first appearance, so headers are alphabetical only if the input list is
		// sorted.
		LinkedHashMap<String, ArrayList<Employee>> dataSource = new LinkedHashMap<String, ArrayList<Employee>>();
		ArrayList<Employee> lst;
		for (Employee employee : lstEmployee) {
			String strFirst = "";
			// Falls back to the full name when the last name is empty. The last name must be
			// non-null, and the chosen name must be non-empty, or substring(0, 1) throws.
			if(!employee.getLastName().equals(""))
				strFirst = employee.getLastName().substring(0, 1).toUpperCase();
			else
				strFirst = employee.getFullName().substring(0, 1).toUpperCase();
			if (dataSource.containsKey(strFirst))
				dataSource.get(strFirst).add(employee);
			else {
				lst = new ArrayList<Employee>();
				lst.add(employee);
				dataSource.put(strFirst, lst);
			}
		}
		return dataSource;
	}

	// this function returns list of employee of given orgUnit, including its
	// descendants.
	private ArrayList<Employee> _getEmployeeOfOrgUnit(String misaCode) {
		// The returned list is new, but its elements are the session's own Employee objects, so
		// photo flags set on them survive reloads.
		ArrayList<Employee> allEmployees = HRMSession.getSingleton()
				.getmAllEmployee();
		this.iVersionData = HRMSession.getSingleton().getVersionData();
		ArrayList<Employee> dataSource = new ArrayList<Employee>();		
		// looking for all employees which has "misacode" startsWith "misaCode'
		for (Employee employee : allEmployees) {
			if(employee.getMISACode() != null){
				// A prefix match on the code selects the unit and everything below it: with
				// "/0/3/", the codes "/0/3/" and "/0/3/7/" match but "/0/4/" does not. Employees
				// with a null code are skipped.
				if (employee.getMISACode().startsWith(misaCode)) {
					dataSource.add(employee);
				}
			}
		}
		return dataSource;
	}
	
	// get misaCode from local and UserInfo.
	private String _getMisaCode() {
		// A unit chosen earlier and stored in the cache wins. Otherwise the first of the user's
		// permission codes is used, and "/0/" when there are none.
		String misaCode = HRMCache.getSingleton().getString(
				HRMCache.SELECTED_MISA_CODE, "");
		String permissionMisaCode = "";
		if (misaCode.equals("")) {
			permissionMisaCode = HRMSession.getSingleton().getUserInfo()
					.getmPermissionMisaCodes();
			if (permissionMisaCode.equals("")) {
				misaCode = "/0/";
			} else {
				// permissionMisaCode: xxxxx/yyyy/zzzzz/;
				// so we have to get the first misaCode;
				misaCode = (permissionMisaCode.split(";"))[0];
			}
		}
		return misaCode;
	}

	// bind data source to adapter and then view list view.
	private void _bindingListView(LinkedHashMap<String, ArrayList<Employee>> dataSource){
		// Each call creates a new adapter that shares the tab group's photo list and this
		// activity's selected-positions list.
		mAdapter = new EmployeeAdapter(this, dataSource, 
				((EmployeeTabGroup)mTabGroup).getEmployeePhotos(), this.lstSelectedPositions, mInActionMode);
		this.mAdapter.registerDownloadedPhoto(this);
		this.mAdapter.setAdapterScroll(this);
		this.setListAdapter(this.mAdapter);
	}
	
	@Override
     protected void onListItemClick(ListView l, View v, int position, long id) {
		 if(this.mInActionMode){
			 // Only visible rows have child views, so the child index is the position minus the
			 // first visible one: first visible 10 and tapped 13 gives child 3.
			 int iPos = position - l.getFirstVisiblePosition();
			 if ((iPos >= 0) && (iPos < l.getChildCount())) {
					EmployeeAdapter.EmployeeViewHolder view = (EmployeeAdapter.EmployeeViewHolder)l.getChildAt(iPos).getTag();
					// Integer.valueOf makes remove drop the matching value instead of the element
					// at that index.
					if(this.lstSelectedPositions.contains(Integer.valueOf(position)))
						this.lstSelectedPositions.remove(Integer.valueOf(position));
					else
						this.lstSelectedPositions.add(position);
					// Flips the drawn check mark directly on the row's holder without rebinding
					// the list.
					view.setCheck(!view.isChecked());					
				}
		 }
		 else{
			 if (this.mInSearchMode) {
				_hideKeyboard();
			 }
			 // The position runs across all sections in map order; getItem maps it back to an
			 // employee.
			 Employee employee = (Employee) mAdapter.getItem(position);
			 String strEmployeeCode = employee.getEmployeeCode();
			 Intent intent = new Intent(this, EmployeeDetailActivity.class);
			 intent.putExtra("employeeCode", strEmployeeCode);
			 intent.putExtra("photo", employee.getPhoto());
			 // The detail screen opens as a child inside the tab group and receives the employee
			 // code and photo bytes as extras.
			 mTabGroup.startChildActivity(HRMConstant.EMPLOYEE_DETAIL_TAG, intent);
		 }        
     }
	
	// Button Back clicked.
	public void onBackButtonClick(View view) {
		// Back replaces the tab's root activity with the department list.
		this.mTabGroup.setRootActivity(
				HRMConstant.DEPARTMENT_TAG, new Intent(this,
						DepartmentActivity.class));
	}

	@Override
	public void onDownloadedPhoto(int positionOfEmployee) {
		// No redraw happens while the overlay is visible or when the row is off screen. Rebinding
		// makes visible rows run getAmazingView again, which now decodes the stored photo.
		if(this.mOverlayView.getVisibility() != View.VISIBLE){
			if(positionOfEmployee >= this.getListView().getFirstVisiblePosition()
					&& positionOfEmployee <= this.getListView().getLastVisiblePosition()){
				if (this.mInSearchMode) {
					mAdapter.changeDataSource(this.dataSourceInSearchMode, this.mInActionMode);
				} else{
					mAdapter.changeDataSource(this.mDataSource, this.mInActionMode);
				}
			}
		}
	}
	
	private void _hideKeyboard(){
		// Uses the application context's input method service with the search bar's window token.
		InputMethodManager imm = (InputMethodManager)HRMApplication.getHRMApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.mSearchBar.getWindowToken(), 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.mInSearchMode) {
			// hide keyboard when scrolling listView.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				_hideKeyboard();
				// showing toolbar.
				_showToolbar();
			}
		}
	}
	
	private void _hideOverlay(boolean hide){
		// True hides the overlay and false shows it.
		if(hide)
			this.mOverlayView.setVisibility(View.GONE);
		else
			this.mOverlayView.setVisibility(View.VISIBLE);		
	}
	
	private void swapSearchMode() {
		this.mInSearchMode = !this.mInSearchMode;
		// The overlay appears on entering search and goes away on leaving it; the navigation bar
		// stays hidden for the whole search.
		_hideOverlay(!this.mInSearchMode);
		if (this.mInSearchMode == false) {
			// hide toolbar when not in search mode.
			_hideToolbar();
		}
		this.mTabGroup.hideNavigationBar(this.mInSearchMode);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true to consume the touch only while the overlay is shown; otherwise the event
		// passes through.
		if(this.mOverlayView.getVisibility() == View.VISIBLE){
			// touching the overlay cancels the search
			this.mSearchBar.clearSearch();
			onCancelSearchButtonClick();
			return true;
		}						
		return false;
	}

	@Override
	public void onTextChagned(CharSequence s, int start, int before, int count) {
		String searchText = s.toString();
		if (searchText.length() > 0) {
			// to make it matched.
			searchText = HRMUtil.stripDiacritics(searchText);
			// hide overlay
			_hideOverlay(true);
			// doing search
			if(searchText.length() > this._preSearchText.length()){
				this.lstSearchResult = _doSearch(searchText, this.lstSearchResult);
			}
			else{				
				this.lstSearchResult = _doSearch(searchText, this.lstEmployee);
			}
			dataSourceInSearchMode = new LinkedHashMap<String, ArrayList<Employee>>();
			// One section, titled with the localized all-results label, holds every hit, so no
			// letter headers appear while searching.
			dataSourceInSearchMode.put(getResources().getString(R.string.search_result_all), this.lstSearchResult);
			mAdapter.changeDataSource(dataSourceInSearchMode, this.mInActionMode);
			
			this._preSearchText = searchText;
		} else {
			// show overlay.
			_hideOverlay(false);
			// Empty text brings back the grouped list with check marks passed as off, whatever the
			// action mode.
			mAdapter.changeDataSource(mDataSource, false);
		}
	}

	@Override
	public void onCancelSearchButtonClick() {
		// toogle search mode
		swapSearchMode();
		// turn off action mode if ON.
		if (this.mInActionMode) {
			// Leaving search also leaves action mode: selections are dropped and single choice is
			// restored.
			this.lstSelectedPositions.clear();
			this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			this.mInActionMode = false;
		}
	}

	@Override
	public void onSearchDone() {
		// show toolbar
		_showToolbar();
	}
	
	@Override
	public void onTouchTextSeach() {
		// toogle search mode
		swapSearchMode();
	}

	// this function executing a search.
	private ArrayList<Employee> _doSearch(String searchText, ArrayList<Employee> dataSource) {
		// A linear pass over the list that keeps the input order.
		ArrayList<Employee> result = new ArrayList<Employee>();
		for (Employee employee : dataSource) {
			if (_checkMatchSearch(employee, searchText)) {
				result.add(employee);
			}
		}
		return result;
	}

	private boolean _checkMatchSearch(Employee employee, String searchText) {
		// Fields are upper-cased before each contains test, so matching ignores case. The mobile
		// number is compared as it is. Any one matching field is enough.
		searchText = searchText.toUpperCase();
		if ((employee.getAnsi_employeeCode() != null && employee
				.getAnsi_employeeCode().toUpperCase().contains(searchText))
				|| (employee.getAnsi_organizationUnitName() != null && employee
						.getAnsi_organizationUnitName().toUpperCase()
						.contains(searchText))
				|| (employee.getMobile() != null && employee
						.getMobile().contains(searchText))
				|| (employee.getAnsi_jobTitle() != null && employee
						.getAnsi_jobTitle().toUpperCase().contains(searchText))
						|| (employee.getOfficeEmail() != null && employee.getOfficeEmail().toUpperCase().contains(searchText)) 
						|| (employee.getAnsi_fullName()!=null && employee.getAnsi_fullName().toUpperCase().contains(searchText)) 
						|| (employee.getAnsi_joPositionName()!=null && employee.getAnsi_joPositionName().toUpperCase().contains(searchText))) {
			return true;
		}
		return false;
	}
	
	// button action clicked
	public void onActionClick(View view){

		// Toggles first, so the branch below reads the new mode.
		this._actionHandle();
		
		if (this.mInActionMode) {
			// In action mode the search bar is hidden and the right button becomes a cancel
			// button.
			this.mSearchBar.setVisibility(View.GONE);
			this.mRightButton.setText(R.string.cancel);
			this.mRightButton
					.setBackgroundResource(R.drawable.bg_nav_button_selector);
		} else {
			this.mSearchBar.setVisibility(View.VISIBLE);
			this.mRightButton.setText("");
			this.mRightButton.setBackgroundResource(R.drawable.bg_action_selector);
		}
	}
	
	// toggles action mode, updates the toolbar and re-binds the list
	private void _actionHandle() {
		// Selections are cleared because they are positions in the current map and the adapter is
		// rebuilt below.
		this.lstSelectedPositions.clear();
		this.mInActionMode = !this.mInActionMode;
		if (this.mInActionMode) {
			_showToolbar();
			this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			_hideToolbar();
			this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// re-bind listView
		if (this.mInSearchMode) {
			// Rebinding creates a new adapter that carries the new check-mark flag and the map
			// currently shown.
			_bindingListView(dataSourceInSearchMode);
		}
		else{
			_bindingListView(mDataSource);
		}
	}
	
	// showing toolBar
	@SuppressWarnings("deprecation")
	private void _showToolbar(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// Picks one of three toolbar layouts from the search and action flags.
		if (this.mInSearchMode) {
			if (this.mInActionMode) {
				view = inflater.inflate(R.layout.toolbar_action_searchingmode,
						null);
			} else{
				view = inflater.inflate(R.layout.toolbar_employee_action, null);
			}							
		} else{
			view = inflater.inflate(R.layout.toolbar_employee, null);
		}
		
        this._toolBar.setVisibility(View.VISIBLE);
		// Removing the old views first keeps exactly one toolbar layout in the container.
		this._toolBar.removeAllViews();        
		this._toolBar.addView(view);
	}
	
	// hiding toolbar
	private void _hideToolbar(){
		this._toolBar.removeAllViews();
        this._toolBar.setVisibility(View.GONE);
	}
	// button toolbar clicked.
	public void onToolbarClick(View view){
		String tag = "";
		// Only Button and ImageView tags are read; other views keep "" and fall through to the
		// toggle branch.
		if(view instanceof Button || view instanceof ImageView)
			tag = (String) view.getTag();
		if(tag.equals(HRMConstant.SMS_ACTION))
			_sendSMS();
		else
			if(tag.equals(HRMConstant.EMAIL_ACTION))
				_sendEmail();
			else{
				// _showToolbar runs after the toggle, so the toolbar reappears in the layout for
				// the new state even when the toggle has just hidden it.
				_actionHandle();
				_showToolbar();
			}
	}
	
	// this function handles click sendSMS in toolbar.
	private void _sendSMS(){
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		// Positions are looked up in whatever map the adapter shows now, so they must have been
		// recorded against that same map. Null numbers are skipped.
		for (int position : this.lstSelectedPositions) {
			String phone = ((Employee)mAdapter.getItem(position)).getMobile();
			if(phone != null)
				phoneNumbers.add(phone);
		}
		HRMUtil.sendSms(this, phoneNumbers);
	}
	
	private void _sendEmail(){
		ArrayList<String> emailAddresses = new ArrayList<String>();
		for (int position : this.lstSelectedPositions) {
			String address = ((Employee)mAdapter.getItem(position)).getOfficeEmail();
			// Unlike the SMS path, empty addresses are skipped as well as null ones.
			if(address != null && !address.equals(""))
				emailAddresses.add(address);
		}
		HRMUtil.sendEmail(this, emailAddresses);
	}
	// ////////////////// EMPLOYEE ADAPTER - VIEW //////////////////////

	public static class EmployeeAdapter extends AmazingAdapter {

		/**
		 * Flattens an ordered section map into one positional list for AmazingListView. Each
		 * lookup walks the sections in key order, so one call costs a pass over the sections.
		 */
		private Context _context;
		private boolean mShowCheckMark;
		/**
		 * The activity's own selection list, not a copy.
		 */
		private ArrayList<Integer> _selectedPositions;
		private HashMap<String, ArrayList<Employee>> mDataSource;
		/**
		 * Photo list shared with the tab group; each finished download is appended.
		 */
		ArrayList<EmployeePhoto> _empPhotos;				
		private HRMServiceController _hrmServiceController;
		ArrayList<DownloadedEmployeePhoto> _observers;
		/**
		 * Downloads in flight: raised when getAmazingView starts one and lowered in the Handler
		 * when its result arrives.
		 */
		private int iThreadCounter;
		private final int MAX_THREAD = 5;		

		public EmployeeAdapter(Context context, HashMap<String, ArrayList<Employee>> dataSource,
				ArrayList<EmployeePhoto> empPhotos, ArrayList<Integer> selectedPositions, boolean showCheckMark) {
			this._context = context;
			this.mShowCheckMark = showCheckMark;
			this._selectedPositions = selectedPositions;
			this.mDataSource = dataSource;
			this._empPhotos = empPhotos;
			// Each adapter makes its own service controller from the cache singleton.
			this._hrmServiceController = new HRMServiceController(HRMCache.getSingleton());
			this._observers = new ArrayList<DownloadedEmployeePhoto>();
			this.iThreadCounter = 0;
		}
		
		public void registerDownloadedPhoto(DownloadedEmployeePhoto observer){
			// Registering the same observer twice has no effect.
			if(!this._observers.contains(observer))
				this._observers.add(observer);
		}
		
		public void unRegisterDownloadedPhoto(DownloadedEmployeePhoto observer){
			if(this._observers.contains(observer))
				this._observers.remove(observer);
		}
		
		private synchronized void increateCounter(){
			iThreadCounter ++;
		}
		
		final synchronized void decreateCounter(){
			iThreadCounter --;
		}

		public void changeDataSource(
				HashMap<String, ArrayList<Employee>> dataSource, boolean showCheckMark) {
			// Keeps the given map by reference and redraws the list.
			this.mDataSource = dataSource;
			this.mShowCheckMark = showCheckMark;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Sum of all section sizes, e.g. A:2 and B:3 give 5.
			int res = 0;
			for (String key : mDataSource.keySet()) {
				res += mDataSource.get(key).size();
			}
			return res;
		}

		@Override
		public Object getItem(int position) {
			int c = 0;
			// Example with A:2, B:3 and position 3: A covers 0 to 1, so c becomes 2; B covers 2 to
			// 4 and returns B[1]. A position past the end gives null.
			for (String key : mDataSource.keySet()) {
				if (position >= c && position < c + mDataSource.get(key).size()) {
					return mDataSource.get(key).get(position - c);
				}
				c += mDataSource.get(key).size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view
						.findViewById(R.id.header);
				// The title is the key of the section that holds this position.
				String strSection = (String) getSections()[this
						.getSectionForPosition(position)];
				lSectionTitle.setText(strSection);
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {

			EmployeeViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(_context,
						R.layout.employee_list_item, null);
				holder = new EmployeeViewHolder();
				holder.checkMarkImageView = (ImageView) convertView
						.findViewById(R.id.checkMark);
				holder.fullNameTextView = (TextView) convertView
						.findViewById(R.id.employeeFullName);
				holder.orgUnitNameTextView = (TextView) convertView
						.findViewById(R.id.orgUnitName);
				holder.photoImageView = (ImageView) convertView
						.findViewById(R.id.employeePhoto);
				convertView.setTag(holder);
			} else {
				holder = (EmployeeViewHolder) convertView.getTag();
			}

			// Set on every bind, because a recycled row keeps whatever state its previous item
			// left.
			holder.showCheckMark(this.mShowCheckMark);
			
			if(this.mShowCheckMark)
				holder.setCheck(this._selectedPositions
					.contains(position));

			Employee employee = (Employee) getItem(position);

			if (employee.getFullName() != null) {
				holder.fullNameTextView.setText(employee.getFullName());
			}

			if (employee.getOrganizationUnitName() != null) {
				holder.orgUnitNameTextView.setText(employee
						.getOrganizationUnitName());
			}

			// Stored bytes are decoded again on every bind; no bitmap is kept.
			if (employee.isPhotoLoaded()) {
				byte[] byteArrayPhoto = employee.getPhoto();
				Bitmap bm = BitmapFactory.decodeByteArray(byteArrayPhoto, 0,
						byteArrayPhoto.length);
				holder.photoImageView.setImageBitmap(bm);
			} else {
				// Shows a placeholder until the download finishes.
				holder.photoImageView.setImageResource(R.drawable.img_default_profile);				
				if(!employee.isFetchingPhoto()){					
					// ensure the counter < 5.
					if(this.iThreadCounter < this.MAX_THREAD){
						employee.setFetchingPhoto(true);
						// increate counter
						this.increateCounter();
						// download photo
						_downloadEmployeePhoto(employee, position, _hrmServiceController);
					}					
				}								
			}  
			
			return convertView;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView lSectionHeader = (TextView) header;
			String strSection = (String) getSections()[this
					.getSectionForPosition(position)];
			lSectionHeader.setText(strSection);
			// Shifting alpha by 24 bits puts it in the ARGB alpha byte. It is combined with the
			// fixed colour bits for the background, and with zero colour bits for the text.
			lSectionHeader.setBackgroundColor(alpha << 24 | (0xc91b8bf));
			lSectionHeader.setTextColor(alpha << 24);
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps the section: -3 becomes 0 and one past the end becomes the last. With an
			// empty map the loop does not run and 0 is returned.
			if (section < 0)
				section = 0;
			if (section >= mDataSource.size())
				section = mDataSource.size() - 1;
			int c = 0;
			int index = 0;
			for (String key : mDataSource.keySet()) {
				// Returns the first position of the section: with A:2 and B:3, section 1 gives 2.
				if (section == index) {
					return c;
				}
				c += mDataSource.get(key).size();
				index++;
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			int index = 0;
			for (String key : mDataSource.keySet()) {
				if (position >= c && position < c + mDataSource.get(key).size()) {
					return index;
				}
				c += mDataSource.get(key).size();
				index++;
			}
			// A position outside every section yields -1.
			return -1;
		}

		@Override
		public Object[] getSections() {
			// Titles come in key order, the same order that getPositionForSection counts.
			String[] res = new String[mDataSource.size()];
			int index = 0;
			for (String key : mDataSource.keySet()) {
				res[index] = key;
				index++;
			}
			return res;
		}

		/**
		 * Stored as each row view's tag; onListItemClick also reads it to toggle the check mark.
		 */
		public class EmployeeViewHolder {
			public ImageView checkMarkImageView;
			public TextView fullNameTextView;
			public TextView orgUnitNameTextView;
			public ImageView photoImageView;
			private boolean _isChecked;

			public void showCheckMark(boolean check) {
				if (check) {
					this.checkMarkImageView.setVisibility(View.VISIBLE);
				} else {
					this.checkMarkImageView.setVisibility(View.GONE);

					// Hiding the check mark moves the photo to the left edge: 60 by 80 pixels, 8
					// pixel left margin. Showing the check mark again does not restore the old
					// layout.
					RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
							60, 80);
					layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					layout.setMargins(8, 0, 0, 0);

					this.photoImageView.setLayoutParams(layout);
				}
			}

			public void setCheck(boolean check) {
				// Remembers the state for isChecked and swaps the check-mark image to match.
				this._isChecked = check;
				if (this._isChecked) {
					this.checkMarkImageView.setImageResource(R.drawable.ic_selection_on);					
				} else
					this.checkMarkImageView.setImageResource(R.drawable.ic_selection_off);
			}

			public boolean isChecked() {
				return this._isChecked;
			}
		}		
		
		private void _downloadEmployeePhoto(final Employee employee, final int posOfEmployee, final HRMServiceController serviceController){
			 
			 // Created on the thread that binds rows, so handleMessage and the observer callbacks
			 // run there rather than on the worker thread.
			 final Handler handler = new Handler() {
		        
		        @Override
		        public void handleMessage(Message message) {

		        	// Decremented before the null checks, so every finished download frees a slot,
		        	// including one that failed.
		        	decreateCounter();
		        	
		        	// obj is null when the service call threw.
		        	if(message.obj == null)
		        		return;
		            EmployeePhoto photo = (EmployeePhoto) message.obj;
		            
		            if(photo.getPhoto() == null)
		            	return;
		            
		            employee.setPhotoLoaded(true);
		            employee.setPhoto(photo.getPhoto());
		            _empPhotos.add(photo);
		            // update ui of current item.
					for (DownloadedEmployeePhoto observer : _observers) {
						// Observers receive the adapter position the download was started for.
						observer.onDownloadedPhoto(posOfEmployee);
					}
		        }
		           
		    };
		    
		    Thread thread = new Thread(){		    	 
		            public void run(){
		                // The download runs while building the message, on this worker thread; its
		                // result, possibly null, becomes message.obj.
		                Message message = handler.obtainMessage(1, _downloadEmployeePhoto());
		                handler.sendMessage(message);
		            }
		        	 
		         private EmployeePhoto _downloadEmployeePhoto(){
		        	EmployeePhoto photo = null;
					try {
						photo = serviceController.getEmployeePhoto(employee.getEmployeeID().toString(),90,90);
					} catch (Exception e) {
						// A failed download may be asked for again when the row is bound next.
						employee.setFetchingPhoto(false);
					}
					return photo;
		         }
		         
		    };
		    
		    // Runs one step below normal priority, so the thread that draws the list is favoured.
		    thread.setPriority(Thread.NORM_PRIORITY - 1);
		    thread.start();
		}
		

	}

}
