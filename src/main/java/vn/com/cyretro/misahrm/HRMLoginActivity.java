/*
 * Login screen: it pre-fills the address, user name and password from the cache, checks the input
 * and starts an HRMLogin. Both the keyboard Go action and the login button go through
 * _validateData, which calls genUri to split the address field into the company code and service
 * URI that _startLogin passes on. On a successful login it opens HRMMainActivity and closes
 * itself.
 */
package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vn.com.cyretro.misahrm.lib.HRMCache;

public class HRMLoginActivity extends Activity implements HRMLogin.HRMLogInListener {

	private HRMCache _hrmCache;
	private Button _loginButton;
	private EditText _uriEditText;
	private EditText _userNameEditText;
	private EditText _passwordEditText;
	private String _companyCode;
	private String _serviceUri;
	private String _fullHrmUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hrmlogin);
		getWindow().setWindowAnimations(0);
		
		_hrmCache = HRMCache.getSingleton();
		
		_loginButton = (Button) findViewById(R.id.loginButton);
		_uriEditText = (EditText) findViewById(R.id.uriEditText);
		_userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		_passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		
		_passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (_validateData()) {
						_startLogin();
					}
				}
				
				// Returning false leaves the event unconsumed, so the default editor action
				// handling still runs.
				return false;
			}
		});
		
		_bindDataWithCache();
	}
	
	private void _bindDataWithCache() {
		_companyCode = _hrmCache.getString(HRMCache.COMPANY_CODE, "");
		_serviceUri = _hrmCache.getString(HRMCache.SERVICE_URI, ""); 
		
		// Rebuilds the address that genUri splits, e.g. company "abc" and service
		// "hrm.example.com/" give "abc.hrm.example.com/".
		if (!_companyCode.equals("") && !_serviceUri.equals("")) {
			_fullHrmUri = _companyCode + "." + _serviceUri;
		} else {
			_fullHrmUri = "";	
		}
		_uriEditText.setText(_fullHrmUri);
		
		_userNameEditText.setText(_hrmCache.getString(HRMCache.USER_NAME, ""));
		_passwordEditText.setText(_hrmCache.getString(HRMCache.PASS_WORD, ""));
	}
	
	/**
	 * Validate user data
	 */
	private boolean _validateData() {
		// All three fields must be non-empty; genUri then sets _companyCode and _serviceUri, and
		// an empty company code still fails the check.
		boolean result = !_uriEditText.getText().toString().equals("")
				&& !_userNameEditText.getText().toString().equals("")
				&& !_passwordEditText.getText().toString().equals("");

		if (result) {
			genUri();
			if (_companyCode.equals("")) {
				result = false;
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Gen Uri
	 */
	private void genUri()
	{
		_fullHrmUri = _uriEditText.getText().toString().trim();
		_companyCode = "";
		_serviceUri = "";

		if (!_fullHrmUri.equals("")) {

			// Xoa http://
			if(_fullHrmUri.startsWith("http://")) 
			{
				_fullHrmUri = _fullHrmUri.replace("http://", "");
			}
			
			// Lay company code
			int pos = _fullHrmUri.indexOf(".");
			if(pos > 0)
			{
				_companyCode = _fullHrmUri.substring(0, pos);
				_serviceUri = _fullHrmUri.substring(_companyCode.length() + 1);
				if(!_serviceUri.endsWith("/"))
				{
					_serviceUri = _serviceUri + "/";
				}
			}
		}
						
	}
	
	/**
	 * On Login Button Click
	 * @param view
	 */
	public void onLoginButtonClick(View view) {
		if (_validateData()) {
			_hideKeyboard();
			_startLogin();
		}
	}

	/*
	 * Hide Keyboard 
	 */
	private void _hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) HRMApplication
				.getHRMApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// The login button's window token identifies the window whose soft keyboard is hidden.
		imm.hideSoftInputFromWindow(_loginButton.getWindowToken(), 0);
	}
	
	/**
	 * Start login
	 */
	private void _startLogin() {
		// Company code and service URI come from the last genUri call; user name and password are
		// trimmed before use.
		HRMLogin _hrmLogin = new HRMLogin(this, _hrmCache, _serviceUri, _companyCode,
				_userNameEditText.getText().toString().trim(), 
				_passwordEditText.getText().toString().trim(), this);
		
		_hrmLogin.run();
	}

	@Override
	public void onLogInFinished(boolean result) {
		// On failure the screen stays open for another try, since HRMLogin has already shown the
		// alert; finish drops it from the back stack on success.
		if (result) {
			Intent intent = new Intent(this.getApplication(),
					HRMMainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.flip_out, R.anim.flip_in);
		}
	}
}
